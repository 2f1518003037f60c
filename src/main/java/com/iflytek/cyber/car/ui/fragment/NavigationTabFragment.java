/*
 * Shows the user's saved navigation addresses inside a draggable tab, with fixed home and company
 * rows above a RecyclerView of other addresses. findAddressData loads the list from AddressApi,
 * and parseData splits it by alias into the home slot, the company slot and the rest, then caches
 * that split in AddressStorage. An Address event on EventBus makes updateAddress rebuild the rows
 * from that cache without a network call. Tapping a row starts navigation. The more buttons open a
 * ContextualMenu whose positions map to rename, edit or delete. A successful server change, or
 * result code 10008 from AddressSetActivity, triggers a full reload.
 */
package com.iflytek.cyber.car.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.device.phone.KeyboardUtils;
import com.iflytek.cyber.car.device.phone.ScreenUtils;
import com.iflytek.cyber.car.model.address.Address;
import com.iflytek.cyber.car.model.address.AddressStorage;
import com.iflytek.cyber.car.model.address.UserAddress;
import com.iflytek.cyber.car.net.MessageHandler;
import com.iflytek.cyber.car.net.api.AddressApi;
import com.iflytek.cyber.car.ui.activity.AddressSetActivity;
import com.iflytek.cyber.car.ui.activity.MainActivity;
import com.iflytek.cyber.car.ui.adapter.AddressTabAdapter;
import com.iflytek.cyber.car.ui.view.DraggableTab;
import com.iflytek.cyber.car.ui.view.menu.ContextualMenu;
import com.iflytek.cyber.car.ui.view.menu.MenuItemEntry;
import com.iflytek.cyber.car.ui.view.navigation.PoiResult;
import com.iflytek.cyber.car.util.StringUtils;
import com.iflytek.cyber.car.util.logger.L;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NavigationTabFragment extends TabBaseFragment implements View.OnClickListener {
    /**
     * Intent extra key that marks edit mode. The add methods write the same key as a literal with
     * false, and editAddress writes it with true.
     */
    public static final String EDIT_ADDRESS = "edit_address";
    /**
     * Value of the "type" extra for addresses other than home and company; addNewAddress uses the
     * same value as a literal.
     */
    public static final String TABLE_ADDRESS = "address";
    /**
     * Value of the "type" extra for the home and company slots; addHomeOrCompanyAddress receives
     * the same literal from onClick.
     */
    public static final String TABLE_HOME_COMPANY = "home_company";
    /**
     * Used for every AddressSetActivity launch, but onActivityResult never checks it and reacts to
     * the result code alone.
     */
    private static final int REQUEST_CODE = 10007;
    private static final String HOME_TITLE = "家";
    private static final String COMPANY_TITLE = "公司";

    /**
     * Both set in onAttach. The cast requires the host to be a MainActivity, otherwise attaching
     * throws ClassCastException.
     */
    private Context context;
    private MainActivity activity;
    private AddressTabAdapter adapter;

    private NestedScrollView scrollView;
    private RecyclerView addressList;
    private ImageView homeMore, companyMore, addImage;
    private TextView homeAddressTv, companyAddressTv, tvHeaderTitle;
    private RelativeLayout homeContent, companyContent;
    private FrameLayout containerLayout;
    private View contentView;

    /**
     * Holds only addresses that are neither home nor company. It is cleared and refilled in place
     * rather than replaced, because this instance is the one given to the adapter.
     */
    private List<Address> userAddresses = new ArrayList<>();
    /**
     * Null means the slot is not set. onClick uses this to choose between opening the add screen
     * and starting navigation.
     */
    private Address homeAddress, companyAddress;
    /**
     * Only the latest loadAddress call is kept, because each findAddressData overwrites it, so
     * onDetach can cancel just that one.
     */
    private Call<UserAddress> addressServiceCall;
    /**
     * Sent as the "title" extra when adding a home or company address. Set to either the saved
     * alias or the localized default.
     */
    private String homeTitle, companyTitle;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = (MainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_nav, container, false);
    }

    @Override
    public void onTabStateChanged(int state) {
        super.onTabStateChanged(state);
        // Resets the scroll when the tab collapses, so the next expansion starts at the top of the
        // list.
        if (state == DraggableTab.STATE_COLLAPSED)
            scrollView.scrollTo(0, 0);
    }

    @Override
    public void onTabScroll(float ratio) {
        // Once ratio drops below DraggableTab.DEFAULT_HEIGHT minus 64dp converted to pixels, the
        // hidden rows are revealed. The GONE check makes showTab run only once per hide.
        float threshold = (float) (DraggableTab.DEFAULT_HEIGHT - ScreenUtils.dpToPx(64));
        if (ratio < threshold && addressList.getVisibility() == View.GONE) {
            showTab();
        }
    }

    @Override
    public void scrollTop() {

    }

    @Override
    public int getScrollY() {
        // The view may not exist yet before onViewCreated or after it is torn down, so 0 is
        // reported then.
        return scrollView != null ? scrollView.getScrollY() : 0;
    }

    @Override
    public void onStart() {
        super.onStart();
        L.e("  EventBus   onStart");
        // Registration lasts from onStart to onStop, so updateUserAddress only runs while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUserAddress(Address addresses) {
        L.e("  threadMode");
        updateAddress();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        L.e("  NavTabFragment   onViewCreated");
        containerLayout = view.findViewById(R.id.layout_container);
        scrollView = view.findViewById(R.id.scroll_view);
        addressList = view.findViewById(R.id.address_list);
        homeContent = view.findViewById(R.id.home_address_content);
        homeContent.setOnClickListener(this);
        companyContent = view.findViewById(R.id.company_address_content);
        companyContent.setOnClickListener(this);
        homeAddressTv = view.findViewById(R.id.home_address);
        companyAddressTv = view.findViewById(R.id.company_address);
        tvHeaderTitle = view.findViewById(R.id.tv_header_title);
        addImage = view.findViewById(R.id.image_add);
        homeMore = view.findViewById(R.id.home_more);
        homeMore.setOnClickListener(this);
        companyMore = view.findViewById(R.id.company_more);
        companyMore.setOnClickListener(this);
        addImage.setOnClickListener(this);
        // Stops the list from scrolling on its own, so it moves together with the enclosing
        // NestedScrollView.
        addressList.setNestedScrollingEnabled(false);
        // The adapter must exist before findAddressData, because that method sets the adapter's
        // click listener and parseData notifies it.
        adapter = new AddressTabAdapter(context, userAddresses);
        addressList.setAdapter(adapter);
        findAddressData();
        contentView = view;
    }

    private void startNavigation(double lat, double lon, String address, boolean isHomeAndCompany) {
        L.e(" 点击开始导航 =" + address);
        // Home and company destinations are posted on EventBus as a PoiResult. Other addresses go
        // straight to MainActivity.routePlan. For home and company the label is the localized slot
        // name, not the street address.
        if (isHomeAndCompany) {
            PoiResult poiResult = new PoiResult(lat, lon, address);
            EventBus.getDefault().post(poiResult);
        } else
            activity.routePlan(new PoiResult(lat, lon, address));
    }

    private void showTab() {
        tvHeaderTitle.setVisibility(View.VISIBLE);
        homeContent.setVisibility(View.VISIBLE);
        companyContent.setVisibility(View.VISIBLE);
        addressList.setVisibility(View.VISIBLE);
        // Besides revealing the rows, this expands the surrounding draggable tab layout.
        getDraggableTabLayout().showTab();
    }

    private void updateAddress() {
        // Reads back the split that parseData last cached, so the rows reflect the most recent
        // successful load.
        List<Address> addresses = AddressStorage.get().getAddresses();
        homeAddress = AddressStorage.get().getHomeAddress();
        companyAddress = AddressStorage.get().getCompanyAddress();
        userAddresses.clear();
        userAddresses.addAll(addresses);
        updateUI();
    }

    private void updateUI() {
        // Same slot rules as parseData: a present address shows its alias and street and enables
        // the more button; a missing one shows the "set address" prompt and hides the button.
        if (homeAddress != null) {
            homeTitle = homeAddress.alias;
            homeAddressTv.setText(homeAddress.addr);
            homeMore.setVisibility(View.VISIBLE);
        } else {
            homeAddress = null;
            homeTitle = getString(R.string.home);
            homeAddressTv.setText(R.string.set_home_address);
            homeMore.setVisibility(View.GONE);
        }
        if (companyAddress != null) {
            companyTitle = companyAddress.alias;
            companyAddressTv.setText(companyAddress.addr);
            companyMore.setVisibility(View.VISIBLE);
        } else {
            companyAddress = null;
            companyTitle = getString(R.string.company);
            companyAddressTv.setText(R.string.set_company_address);
            companyMore.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_address_content://家
                // A missing home address opens AddressSetActivity in add mode; an existing one
                // starts navigation to it.
                if (homeAddress == null) {
                    addHomeOrCompanyAddress(homeTitle, "home_company", "home");
                } else {
                    startNavigation(homeAddress.lat, homeAddress.lng, getString(R.string.home), true);
                }
                break;
            case R.id.company_address_content://公司
                if (companyAddress == null) {
                    addHomeOrCompanyAddress(companyTitle, "home_company", "company");
                } else {
                    startNavigation(companyAddress.lat, companyAddress.lng, getString(R.string.company), true);
                }
                break;
            case R.id.home_more:
                // home_more is visible only while homeAddress is non-null, so the menu always gets
                // a real address here.
                createPopupMenu(homeAddress, v, "home");
                break;
            case R.id.company_more:
                createPopupMenu(companyAddress, v, "company");
                break;
            case R.id.image_add:
                addNewAddress();
                break;
            default:
                break;
        }
    }


    /**
     * Opens the address editor in add mode for the home or company slot. The category extra is
     * "home" or "company", and both update and edit_address are false.
     */
    private void addHomeOrCompanyAddress(String title, String type, String tag) {//添加家或者公司的地址
        Intent intent = new Intent(context, AddressSetActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("category", tag);
        intent.putExtra("update", false);
        intent.putExtra("title", title);
        intent.putExtra("edit_address", false);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Adds an address outside the home and company slots, with category "other" and no title
     * extra.
     */
    private void addNewAddress() {//添加家/公司之外的地址
        Intent intent = new Intent(context, AddressSetActivity.class);
        intent.putExtra("type", "address");
        intent.putExtra("category", "other");
        intent.putExtra("update", false);
        startActivityForResult(intent, REQUEST_CODE);
    }

    public void findAddressData() {
        // A new call is made on every invocation. parseData updates views, so these callbacks must
        // be delivered on the main thread.
        addressServiceCall = CarApp.from(context).createApi(AddressApi.class).loadAddress();
        addressServiceCall.enqueue(new Callback<UserAddress>() {
            @Override
            public void onResponse(Call<UserAddress> call, Response<UserAddress> response) {
                // A successful response with a null body changes nothing. A non-2xx response only
                // shows the error toast and keeps the current rows.
                if (response.isSuccessful()) {
                    UserAddress bean = response.body();
                    if (bean != null) {
                        List<Address> addresses = bean.addresses;
                        parseData(addresses);
                    }
                } else
                    toastError();
            }

            @Override
            public void onFailure(Call<UserAddress> call, Throwable t) {
                toastError();
            }
        });
        // Replaces the adapter's listener on every reload. Tapping an item navigates to it, and
        // the more button opens the three-entry "other" menu.
        adapter.setOnItemClickListener(new AddressTabAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Address address) {
                String alias = address.alias;
                // Addresses without an alias are labelled by their building name.
                if (TextUtils.isEmpty(alias))
                    alias = address.building;
                startNavigation(address.lat, address.lng, alias, false);
            }

            @Override
            public void onShowMore(View view, Address address) {
                createPopupMenu(address, view, "other");
            }
        });
    }

    private void parseData(List<Address> addresses) {
        // Home and company are recognized only by an alias exactly equal to the localized home or
        // company string. For example, an address whose alias equals R.string.home fills the home
        // slot instead of joining the list. If two addresses share that alias, the later one wins
        // and the earlier one is shown nowhere.
        String home = activity.getString(R.string.home);
        String company = activity.getString(R.string.company);
        // Everything is reset to the "not set" state before the loop, so an address deleted on the
        // server also disappears here.
        userAddresses.clear();
        homeAddress = null;
        companyAddress = null;
        homeTitle = home;
        companyTitle = company;
        homeMore.setVisibility(View.GONE);
        companyMore.setVisibility(View.GONE);
        homeAddressTv.setText(getString(R.string.set_home_address));
        companyAddressTv.setText(getString(R.string.set_company_address));
        for (Address bean : addresses) {
            if (TextUtils.equals(bean.alias, home)) {
                homeAddress = bean;
                homeTitle = bean.alias;
                homeMore.setVisibility(View.VISIBLE);
                homeAddressTv.setText(bean.addr);
            } else if (TextUtils.equals(bean.alias, company)) {
                companyAddress = bean;
                companyTitle = bean.alias;
                companyMore.setVisibility(View.VISIBLE);
                companyAddressTv.setText(bean.addr);
            } else
                userAddresses.add(bean);
        }
        adapter.notifyDataSetChanged();
        // Caches the split so updateAddress can rebuild the rows after an Address event without
        // another request.
        AddressStorage.get().setAddresses(userAddresses, homeAddress, companyAddress);
    }

    private void toastError() {
        // The callback can arrive after the fragment is detached. getString would throw
        // IllegalStateException if the fragment were not added.
        if (isAdded() && activity != null) {
            Toast.makeText(activity, getString(R.string.network_no_response), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the pending load is cancelled. The rename and delete callbacks instead check
        // isAdded before reloading.
        if (addressServiceCall != null)
            addressServiceCall.cancel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result carrying code 10008 reloads the list, whatever request it answers.
        switch (resultCode) {
            case 10008:
                findAddressData();
                break;
        }
    }

    private void createPopupMenu(Address address, View moreView, String category) {
        ContextualMenu contextualMenu = new ContextualMenu(context);
        List<MenuItemEntry> items = new ArrayList<>();
        // The order in which items are added defines the positions handled below. Home and
        // company: 0 edit, 1 delete. Other: 0 rename, 1 edit, 2 delete. Reordering one without the
        // other makes a tap trigger the wrong action.
        switch (category) {
            case "home":
                items.add(new MenuItemEntry(R.drawable.ic_edit_address, "编辑地址"));
                items.add(new MenuItemEntry(R.drawable.ic_delete_black_24dp, "删除"));
                break;
            case "company":
                items.add(new MenuItemEntry(R.drawable.ic_edit_address, "编辑地址"));
                items.add(new MenuItemEntry(R.drawable.ic_delete_black_24dp, "删除"));
                break;
            case "other":
                items.add(new MenuItemEntry(R.drawable.ic_edit_black_24dp, "重命名"));
                items.add(new MenuItemEntry(R.drawable.ic_edit_address, "编辑地址"));
                items.add(new MenuItemEntry(R.drawable.ic_delete_black_24dp, "删除"));
                break;
        }
        contextualMenu.setMenuItemEntries(items);
        contextualMenu.setOnItemClickListener((view, position) -> {
            contextualMenu.dismiss();
            switch (category) {
                case "home":
                    switch (position) {
                        case 0:
                            editAddress(address, category);
                            break;
                        case 1:
                            deleteAddress(address);
                            break;
                    }
                    break;
                case "company":
                    switch (position) {
                        case 0:
                            editAddress(address, category);
                            break;
                        case 1:
                            deleteAddress(address);
                            break;
                    }
                    break;
                case "other":
                    switch (position) {
                        case 0:
                            createEditDialog(address, category);
                            break;
                        case 1:
                            editAddress(address, category);
                            break;
                        case 2:
                            deleteAddress(address);
                            break;
                    }
                    break;
            }
        });
        // A y offset of minus the button's height minus 16dp moves the drop-down up so it opens
        // over the more button rather than below it.
        contextualMenu.showAsDropDown(moreView, 0, -moreView.getHeight() - ScreenUtils.dpToPx(16), Gravity.END);
    }

    private void createEditDialog(Address address, String category) {//编辑地址别名
        // The container is passed only so the layout's parameters resolve; the view is not
        // attached to it.
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_edit_address, containerLayout, false);
        EditText editAddress = rootView.findViewById(R.id.edit_address);
        // The current alias is only a hint, so the field starts empty and the user must type a new
        // name.
        editAddress.setHint(address.alias);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.rename_address)
                .setView(rootView)
                .setCancelable(false)
                .setPositiveButton(R.string.save_address, null)
                .setNegativeButton(R.string.cancel, (dialog1, which) -> {
                })
                .create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (StringUtils.isNull(editAddress.getText().toString())) {
                showReminderToast(context, getString(R.string.please_name));
                return;
            }
            dialog.dismiss();
            updateServerAddress(editAddress, address);
        });

        // Opening the keyboard is delayed 300ms so the dialog's EditText is attached and focusable
        // first.
        containerLayout.postDelayed(() -> KeyboardUtils.openKeyboard(editAddress), 300);

    }

    //自定义提示样式
    public static void showReminderToast(Context context, String errorMsg) {
        // Does nothing for a null context. Otherwise it shows a centered custom toast sized from
        // the window.
        if (context != null) {
            View toastView = LayoutInflater.from(context).inflate(R.layout.toast, null);
            LinearLayout toastLayout = toastView.findViewById(R.id.ly_toast);
            ViewGroup.LayoutParams params = toastLayout.getLayoutParams();
            // Integer sizing: on a 1080 by 1920 window the toast is 1920 / 10 = 192 pixels high
            // and 1080 * 3 / 5 = 648 pixels wide. Multiplying before dividing keeps 3/5 from
            // truncating to 0.
            params.height = ScreenUtils.getWindowHeight(context) / 10;
            params.width = ScreenUtils.getWindowWidth(context) * 3 / 5;
            toastLayout.setLayoutParams(params);
            TextView tvToast = toastView.findViewById(R.id.tv_toast);
            tvToast.setText(errorMsg);
            tvToast.setTextSize(16);
            Toast toast = new Toast(context);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(toastView);
            toast.show();
        }
    }

    private void updateServerAddress(@SuppressWarnings("ALL") EditText edit, Address address) {
        // The new alias is written into the shared Address object before the request, and restored
        // to oldAlias if the request fails or is rejected.
        final String oldAlias = address.alias;
        address.alias = edit.getText().toString();
        CarApp.from(context).createApi(AddressApi.class).updateAddress(address.id, address)
                .enqueue(new Callback<Address>() {
                    @Override
                    public void onResponse(@NonNull Call<Address> call, @NonNull Response<Address> response) {
                        if (response.isSuccessful()) {
                            // On success the whole list is reloaded from the server, which
                            // replaces this Address object with fresh ones.
                            if (isAdded())
                                findAddressData();
                        } else {
                            address.alias = oldAlias;
                            try {
                                // The server's error body is shown through MessageHandler. A
                                // failure to read that body is only printed.
                                MessageHandler.showError(context, response.errorBody().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Address> call, @NonNull Throwable t) {
                        address.alias = oldAlias;
                        t.printStackTrace();
                        toastError();
                    }
                });
    }

    private void editAddress(Address address, String category) {//编辑地址
        Intent intent = new Intent(context, AddressSetActivity.class);
        // Opens the editor with existing data as "poi_data". The type and category extras tell it
        // which slot or table the address belongs to.
        intent.putExtra(EDIT_ADDRESS, true);
        if (category.equals("home")) {
            intent.putExtra("type", TABLE_HOME_COMPANY);
            // For home and company the current field is sent, not the address parameter. Both are
            // the same object when the menu came from the more button.
            intent.putExtra("poi_data", homeAddress);
            intent.putExtra("category", "home");
        } else if (category.equals("company")) {
            intent.putExtra("type", TABLE_HOME_COMPANY);
            intent.putExtra("poi_data", companyAddress);
            intent.putExtra("category", "company");
        } else if (category.equals("other")) {
            intent.putExtra("type", TABLE_ADDRESS);
            L.e("address:" + new Gson().toJson(address));
            intent.putExtra("poi_data", address);
            intent.putExtra("category", "other");
        }
        startActivityForResult(intent, REQUEST_CODE);

    }

    private void deleteAddress(Address address) {//删除地址
        // Deletes the address by id. On success the list is reloaded rather than the item being
        // removed locally, so the slots and the cache stay consistent with the server.
        CarApp.from(context).createApi(AddressApi.class).deleteAddress(address.id)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                        if (response.isSuccessful()) {
                            if (isAdded())
                                findAddressData();
                        } else {
                            try {
                                MessageHandler.showError(context, response.errorBody().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                        t.printStackTrace();
                        toastError();
                    }
                });

    }
}
