/*
 * Shows the navigation tab: a collapsed header with home, company and saved addresses, and a
 * search mode with a POI search field, a result list and a search history list. Tapping the search
 * bar calls hideTab to enter search mode, and the close icon or a drag of the tab calls showTab to
 * return. Addresses are fetched once from AddressApi, split into home, company and the rest by
 * parseData, and written to AddressStorage, which updateAddress reads back on resume and on an
 * Address EventBus event. Typing starts AMap POI searches whose results merge in
 * SearchResultAdapter, and picking a result stores it in the history database and asks
 * MainActivity to plan a route. History is read from SearchHistoryOpenHelper on an io thread and
 * shown on the main thread.
 */
package com.iflytek.cyber.car.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.database.SearchHistoryOpenHelper;
import com.iflytek.cyber.car.model.address.Address;
import com.iflytek.cyber.car.model.address.AddressStorage;
import com.iflytek.cyber.car.model.map.SearchItem;
import com.iflytek.cyber.car.model.address.UserAddress;
import com.iflytek.cyber.car.net.api.AddressApi;
import com.iflytek.cyber.car.ui.activity.MainActivity;
import com.iflytek.cyber.car.ui.activity.UserAddressSettingActivity;
import com.iflytek.cyber.car.ui.adapter.AddressAdapter;
import com.iflytek.cyber.car.ui.adapter.HistoryItemAdapter;
import com.iflytek.cyber.car.ui.adapter.SearchResultAdapter;
import com.iflytek.cyber.car.ui.view.DraggableTabLayout;
import com.iflytek.cyber.car.ui.view.navigation.AMapAPIHelper;
import com.iflytek.cyber.car.ui.view.navigation.MapController;
import com.iflytek.cyber.car.ui.view.navigation.PoiResult;
import com.iflytek.cyber.car.util.KeyboardUtils;
import com.iflytek.cyber.car.util.L;
import com.iflytek.cyber.car.util.ScreenUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NavTabFragment extends TabBaseFragment implements View.OnClickListener {

    private Context context;
    private View contentView;
    private EditText edtSearch;
    private ImageView ivClear;
    private RecyclerView searchList;
    private RecyclerView historyList;
    private TextView tvEmptyResult;

    private RelativeLayout homeContent;
    private RelativeLayout companyContent;
    private RecyclerView addressList;
    private AddressAdapter adapter;
    private NestedScrollView scrollView;
    /**
     * Request code for UserAddressSettingActivity; onActivityResult checks only the result code,
     * not this value.
     */
    private static final int REQUEST_CODE = 10007;
    public static final String TABLE_HOME_COMPANY = "home_company";
    public static final String EDIT_ADDRESS = "editAddress";
    private TextView homeAddressTv;
    private TextView companyAddressTv;
    private Address homeAddress;
    private Address companyAddress;
    private static final String HOME_TITLE = "家";
    private static final String COMPANY_TITLE = "公司";
    private String homeTitle;
    private String companyTitle;
    private MainActivity main;
    /**
     * Same list instance that AddressAdapter is built with, so it is cleared and refilled in place
     * and never reassigned; it holds only addresses that are neither home nor company.
     */
    private List<Address> userAddresses = new ArrayList<>();
    private Call<UserAddress> addressServiceCall;
    private TextView tvSearchHint;
    private ImageView ivClose;
    private FrameLayout searchContainer;
    /**
     * Width of the search bar in pixels, captured after the first layout pass; it stays 0 until
     * then.
     */
    private int searchContentWidth;
    private AddressApi addressApi;
    /**
     * Set when a drag has already called showTab and cleared when the close icon finishes fading
     * out, so a continuous drag calls showTab only once.
     */
    private boolean resetTab;
    private TextView tvHeaderTitle;
    private HistoryItemAdapter historyAdapter;
    /**
     * Backing list of HistoryItemAdapter, refilled in place by setupHistoryList(List); it may end
     * with a "CLEAR" placeholder item.
     */
    private List<PoiItem> searchItems = new ArrayList<>();
    private SearchResultAdapter searchResultAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // MainActivity; main is later used for routePlan.
        main = (MainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_nav, container, false);
    }

    @Override
    public void onTabStateChanged(int newState) {
        super.onTabStateChanged(newState);
        // For state 4 the list that is on screen goes back to the top: the visible close icon
        // marks search mode, where searchList is showing; otherwise the header scroll view is
        // showing. State 1 only hides the keyboard.
        if (newState == 4) {
            if (ivClose.getVisibility() == View.VISIBLE) {
                searchList.scrollToPosition(0);
            } else {
                scrollView.scrollTo(0, 0);
            }
        } else if (newState == 1) {
            KeyboardUtils.closeKeyboard(edtSearch);
        }
    }

    @Override
    public void onTabScroll(float offset) {
        // Leaves search mode when the tab is dragged more than 64dp below
        // DraggableTabLayout.DEFAULT_HEIGHT. A GONE addressList means search mode is active, and
        // resetTab keeps repeated scroll callbacks from calling showTab again.
        if (offset < DraggableTabLayout.DEFAULT_HEIGHT - ScreenUtils.dpToPx(64) && addressList.getVisibility() == View.GONE && !resetTab) {
            resetTab = true;
            showTab();
        }
    }

    @Override
    public int getScrollY() {
        // Null checks cover calls made before onViewCreated has bound the views; the scroll offset
        // comes from whichever list is showing, as in onTabStateChanged.
        if (ivClose != null && ivClose.getVisibility() == View.VISIBLE) {
            return searchList.computeVerticalScrollOffset();
        } else if (scrollView != null) {
            return scrollView.getScrollY();
        }
        return 0;
    }

    @Override
    public void onStart() {
        super.onStart();
        L.e("  EventBus   onStart");
        // Registration is paired with onStop, so updateUserAddress receives events only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUserAddress(Address address) {
        L.e("  threadMode");
        updateAddress();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        L.e("  NavTabFragment   onViewCreated");
        scrollView = view.findViewById(R.id.scroll_view);
        addressList = view.findViewById(R.id.address_list);
        homeContent = view.findViewById(R.id.home_address_content);
        homeContent.setOnClickListener(this);
        companyContent = view.findViewById(R.id.company_address_content);
        companyContent.setOnClickListener(this);
        homeAddressTv = view.findViewById(R.id.home_address);
        companyAddressTv = view.findViewById(R.id.company_address);
        searchList = view.findViewById(R.id.search_list);
        historyList = view.findViewById(R.id.history_list);
        tvEmptyResult = view.findViewById(R.id.empty_result_text);
        edtSearch = view.findViewById(R.id.edt_search);
        tvSearchHint = view.findViewById(R.id.tv_search_hint);
        ivClose = view.findViewById(R.id.iv_close);
        // The close icon is visible only in search mode, so a tap on it returns to the address
        // view.
        ivClose.setOnClickListener((v) -> showTab());
        ivClear = view.findViewById(R.id.iv_clear);
        // Clearing the field also fires the TextWatcher's empty branch, and the history is then
        // reloaded and shown in place of results.
        ivClear.setOnClickListener((v) -> {
            ivClear.setVisibility(View.GONE);
            edtSearch.setText(null);
            searchList.setVisibility(View.GONE);
            historyList.setVisibility(View.VISIBLE);
            loadHistory();
        });
        searchContainer = view.findViewById(R.id.search_container);
        searchContainer.setVisibility(View.VISIBLE);
        calculateSearchContentWidth();
        searchContainer.setOnClickListener(v -> {
            // The search hint is visible only outside search mode, so a tap on the bar while
            // searching does nothing.
            if (tvSearchHint.getVisibility() == View.VISIBLE) {
                hideTab();
            }
        });
        setupSearchList();
        setupHistoryList();
        setupSearch();
        tvHeaderTitle = view.findViewById(R.id.tv_header_title);
        // The API client is created before the fetch below, because findAddressData uses it.
        addressApi = CarApp.from(context).createApi(AddressApi.class);
        addressList.setNestedScrollingEnabled(false);
        adapter = new AddressAdapter(userAddresses);
        addressList.setAdapter(adapter);
        adapter.setOnItemClickListener((address) -> {
            startNavigation(address.lat, address.lng, TextUtils.isEmpty(address.alias) ? address.building : address.alias, false);
        });
        // The network fetch runs on the first view creation (contentView is still null) or when
        // neither home nor company is known. Later view recreations use the cached values, which
        // onResume reloads from AddressStorage.
        if (contentView == null || (homeAddress == null && companyAddress == null)) {
            L.e(" 更新地址");
            findAddressData();
        }
        L.e(" 不更新地址");
        // Set after the check above, so only the first onViewCreated sees null here.
        contentView = view;
    }

    // When mock is set the target is posted on the EventBus instead of being route-planned directly
    private void startNavigation(double lat, double lng, String title, boolean mock) {
        L.e(" 点击开始导航 =" + title);
        if (mock) {
            PoiResult result = new PoiResult(lat, lng, title);
            EventBus.getDefault().post(result);
        } else {
            main.routePlan(new PoiResult(lat, lng, title));
        }
    }

    private void calculateSearchContentWidth() {
        // Width is 0 before layout, so it is read in the first global layout callback and the
        // listener removes itself, so the width is captured only once.
        searchContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                searchContentWidth = searchContainer.getWidth();
                searchContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Restores the address view and undoes hideTab: the field is emptied, all search lists are
     * hidden, and the address sections return. The bar widens back by 48dp and slides to x = 16dp.
     * For example, with a 1000px bar and 48dp = 96px, the width animates from 904 to 1000.
     */
    private void showTab() {
        L.e("  showTab");
        edtSearch.setText(null);
        KeyboardUtils.closeKeyboard(edtSearch);
        historyList.setVisibility(View.GONE);
        searchList.setVisibility(View.GONE);
        tvEmptyResult.setVisibility(View.GONE);
        tvHeaderTitle.setVisibility(View.VISIBLE);
        homeContent.setVisibility(View.VISIBLE);
        companyContent.setVisibility(View.VISIBLE);
        addressList.setVisibility(View.VISIBLE);
        ivClear.setVisibility(View.GONE);
        getDraggableTabLayout().showTab();
        ivClose.setAlpha(1f);
        // The close icon stays clickable during the fade and becomes GONE only when the fade ends,
        // and resetTab is cleared only at that point.
        ivClose.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ivClose.setVisibility(View.GONE);
                resetTab = false;
            }
        }).start();
        edtSearch.setVisibility(View.GONE);
        ValueAnimator animator = ValueAnimator.ofInt(searchContentWidth - ScreenUtils.dpToPx(48), searchContentWidth);
        animator.addUpdateListener(valueAnimator -> {
            int value = (int) valueAnimator.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = searchContainer.getLayoutParams();
            layoutParams.width = value;
            searchContainer.setLayoutParams(layoutParams);
        });
        animator.start();
        searchContainer.animate().x(ScreenUtils.dpToPx(16)).start();
        tvSearchHint.setVisibility(View.VISIBLE);
    }

    private void hideTab() {
        L.e("  hideTab");
        // The tab state is set to 3 before the tab header is hidden.
        getDraggableTabLayout().setState(3);
        getDraggableTabLayout().hideTab();
        tvHeaderTitle.setVisibility(View.GONE);
        homeContent.setVisibility(View.GONE);
        companyContent.setVisibility(View.GONE);
        addressList.setVisibility(View.GONE);
        searchList.setVisibility(View.GONE);
        historyList.setVisibility(View.VISIBLE);
        edtSearch.setText(null);
        ivClose.setAlpha(0f);
        // The keyboard is opened and the history loaded only after the close icon has faded in, so
        // the field becomes visible before it gets focus.
        ivClose.animate().alpha(1f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ivClose.setVisibility(View.VISIBLE);
                tvSearchHint.setVisibility(View.GONE);
                edtSearch.setVisibility(View.VISIBLE);
                KeyboardUtils.openKeyboard(edtSearch);
                loadHistory();
            }
        }).start();
        // Mirror of showTab: the bar narrows by 48dp and moves to x = 56dp. With a 1000px bar and
        // 96px for 48dp, the width goes from 1000 to 904.
        ValueAnimator animator = ValueAnimator.ofInt(searchContentWidth, searchContentWidth - ScreenUtils.dpToPx(48));
        animator.addUpdateListener(valueAnimator -> {
            int value = (int) valueAnimator.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = searchContainer.getLayoutParams();
            layoutParams.width = value;
            searchContainer.setLayoutParams(layoutParams);
        });
        animator.start();
        searchContainer.animate().x(ScreenUtils.dpToPx(56)).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        L.e(" onResume ");
        // Reloads from AddressStorage rather than the network, so changes saved elsewhere appear
        // when the tab returns.
        updateAddress();
        // History stays hidden until search mode loads it again.
        historyList.setVisibility(View.GONE);
    }

    private void updateAddress() {
        L.e(" updateAddress ");
        // All three values come from the local store that parseData fills.
        List<Address> addresses = AddressStorage.get().getAddresses();
        homeAddress = AddressStorage.get().getHomeAddress();
        companyAddress = AddressStorage.get().getCompanyAddress();
        userAddresses.clear();
        userAddresses.addAll(addresses);
        updateUI();
    }

    private void updateUI() {
        // With a saved address the row shows its alias and address text; without one it shows the
        // default label and a prompt to set it, which onClick treats as "add".
        if (homeAddress != null) {
            homeTitle = homeAddress.alias;
            homeAddressTv.setText(homeAddress.addr);
        } else {
            homeAddress = null;
            homeTitle = getString(R.string.home);
            homeAddressTv.setText(R.string.set_home_address);
        }
        if (companyAddress != null) {
            companyTitle = companyAddress.alias;
            companyAddressTv.setText(companyAddress.addr);
        } else {
            companyAddress = null;
            companyTitle = getString(R.string.company);
            companyAddressTv.setText(R.string.set_company_address);
        }
        // The adapter shares userAddresses, so only a refresh is needed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_address_content:
                // A missing address opens the setting screen. A known one is sent as a mock
                // navigation, posting a PoiResult on EventBus titled with the fixed label rather
                // than the alias.
                if (homeAddress == null) {
                    addHomeOrCompanyAddress(homeTitle, TABLE_HOME_COMPANY, "home");
                } else {
                    startNavigation(homeAddress.lat, homeAddress.lng, getString(R.string.home), true);
                }
                break;
            case R.id.company_address_content:
                if (companyAddress == null) {
                    addHomeOrCompanyAddress(companyTitle, TABLE_HOME_COMPANY, "company");
                } else {
                    startNavigation(companyAddress.lat, companyAddress.lng, getString(R.string.company), true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The result returns through onActivityResult. The "type" extra carries the table name, and
     * "category" is either "home" or "company".
     */
    private void addHomeOrCompanyAddress(String title, String table, String category) {
        Intent intent = new Intent(context, UserAddressSettingActivity.class);
        intent.putExtra("type", table);
        intent.putExtra("category", category);
        intent.putExtra("update", false);
        intent.putExtra("title", title);
        intent.putExtra("edit_address", false);
        startActivityForResult(intent, REQUEST_CODE);
    }

    private void findAddressData() {
        L.e(" findAddressData");
        // The call is kept so onDetach can cancel it. Retrofit runs it off the main thread and, on
        // Android, delivers the callbacks on the main thread, which lets them touch views.
        addressServiceCall = addressApi.loadAddress();
        addressServiceCall.enqueue(new Callback<UserAddress>() {
            @Override
            public void onResponse(Call<UserAddress> call, Response<UserAddress> response) {
                // A successful response with an empty body changes nothing. An HTTP error and a
                // network failure both only show a toast.
                if (response.isSuccessful()) {
                    UserAddress userAddress = response.body();
                    if (userAddress != null) {
                        L.e(" UserAddress= " + userAddress.toString());
                        parseData(userAddress.addresses);
                    }
                } else {
                    L.e("无法获取地址信息");
                    toastError();
                }
            }

            @Override
            public void onFailure(Call<UserAddress> call, Throwable t) {
                toastError();
            }
        });
    }

    /**
     * Sorts the server list by alias: an alias equal to HOME_TITLE becomes home, one equal to
     * COMPANY_TITLE becomes company, and all others go to userAddresses. With duplicates the last
     * match wins. If no home entry appears, the previous homeAddress is kept, not cleared.
     */
    private void parseData(List<Address> addresses) {
        userAddresses.clear();
        for (Address address : addresses) {
            if (TextUtils.equals(address.alias, HOME_TITLE)) {
                homeAddress = address;
                homeTitle = address.alias;
                homeAddressTv.setText(address.addr);
            } else if (TextUtils.equals(address.alias, COMPANY_TITLE)) {
                companyAddress = address;
                companyTitle = address.alias;
                companyAddressTv.setText(address.addr);
            } else {
                userAddresses.add(address);
            }
        }
        adapter.notifyDataSetChanged();
        // Persists the split result so updateAddress and later view recreations can use it without
        // another request.
        AddressStorage.get().setAddresses(userAddresses, homeAddress, companyAddress);
    }

    private void toastError() {
        // Callbacks can arrive after the fragment is detached, for example the onFailure a
        // cancelled call produces, so getString is called only while the fragment is added.
        if (isAdded() && getContext() != null) {
            Toast.makeText(getContext(), getString(R.string.network_no_response), Toast.LENGTH_LONG).show();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupSearchList() {
        L.e(" setupSearchList ");
        searchResultAdapter = new SearchResultAdapter();
        searchList.setAdapter(searchResultAdapter);
        // Only items whose tag holds a PoiItem (set by makeListItemModels) can be navigated to.
        // The item is written to history before navigation starts.
        searchResultAdapter.setOnItemClickListener((itemView, position) -> {
            SearchHistoryOpenHelper openHelper = SearchHistoryOpenHelper.getInstance(context);
            SearchItem item = searchResultAdapter.getListItemModels().get(position);
            if (item.tag != null && (item.tag instanceof PoiItem)) {
                PoiItem poiItem = (PoiItem) item.tag;
                openHelper.insert(poiItem);
                L.e(" 开始导航");
                startNavigation(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude(), item.title, false);
            }
        });
        // Returns false so the RecyclerView still handles the touch and scrolls; the touch only
        // dismisses the keyboard.
        searchList.setOnTouchListener(((v, event) -> {
            KeyboardUtils.closeKeyboard(edtSearch);
            return false;
        }));

    }

    private void setupHistoryList() {
        historyAdapter = new HistoryItemAdapter(searchItems);
        historyList.setAdapter(historyAdapter);
        historyAdapter.setOnItemClickListener(new HistoryItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PoiItem poiItem) {
                startNavigation(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude(), poiItem.getTitle(), false);
            }

            @Override
            public void onClearClick() {
                // After deleting every row the reload gets an empty list, so no CLEAR item is
                // added and the history list is hidden.
                SearchHistoryOpenHelper.getInstance(context).deleteAll();
                loadHistory();
            }
        });

    }

    private void setupSearch() {
        // On the IME search action the same text is set again, which fires onTextChanged and runs
        // the search once more. The cursor then moves to the end and the keyboard closes.
        edtSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String text = edtSearch.getText().toString();
                edtSearch.setText(text);
                edtSearch.setSelection(text.length());
                KeyboardUtils.closeKeyboard(edtSearch);
                return true;
            }
            return false;
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change with text starts searches; clearing the field takes the else
                // branch, which drops results and shows history.
                if (s.length() > 0) {
                    String cityCode = AMapAPIHelper.getInstance().getCityCode();
                    searchResultAdapter.updateKeyword(s.toString());
                    AMapAPIHelper.SimpleSearchListener searchListener = new AMapAPIHelper.SimpleSearchListener() {
                        @Override
                        public void onPoiSearched(com.amap.api.services.poisearch.PoiResult poiResult, int errorCode) {
                            // The check runs when results arrive, so results are shown only if the
                            // field still holds text then.
                            if (TextUtils.isEmpty(s)) {
                                loadHistory();
                                historyList.setVisibility(View.VISIBLE);
                                tvEmptyResult.setVisibility(View.GONE);
                                searchList.setVisibility(View.GONE);
                                return;
                            }
                            ArrayList<PoiItem> items = poiResult.getPois();
                            List<SearchItem> models = makeListItemModels(items);
                            // Results without a bound, or with range 0, come from the city-wide
                            // search and are placed ahead. Bounded results from the nearby search
                            // are placed behind.
                            if (poiResult.getBound() == null || poiResult.getBound().getRange() == 0) {
                                searchResultAdapter.addAhead(poiResult.getQuery().getQueryString(), models);
                            } else {
                                searchResultAdapter.addBehind(poiResult.getQuery().getQueryString(), models);
                            }
                            // The list and the empty message change only once the adapter reports
                            // ready.
                            if (searchResultAdapter.isReady()) {
                                searchResultAdapter.notifyDataSetChanged();
                                // The empty message depends on all results held by the adapter,
                                // and only while the field still holds text.
                                List<SearchItem> allModels = searchResultAdapter.getListItemModels();
                                if (allModels.size() == 0 && !TextUtils.isEmpty(edtSearch.getText().toString())) {
                                    tvEmptyResult.setVisibility(View.VISIBLE);
                                    historyList.setVisibility(View.GONE);
                                } else {
                                    tvEmptyResult.setVisibility(View.GONE);
                                    // History stays VISIBLE while results exist; makeListAnimation
                                    // hides it through alpha 0 rather than visibility.
                                    historyList.setVisibility(View.VISIBLE);
                                }
                                makeListAnimation(allModels);
                            }
                        }
                    };
                    // With a known location two searches run on each keystroke: one within 50000
                    // around the position and one in the city. Both use the same listener, so both
                    // feed the same adapter. Without a location only the city search runs.
                    Location location = MapController.getMyLocation();
                    if (location != null) {
                        LatLonPoint point = new LatLonPoint(location.getLatitude(), location.getLongitude());
                        AMapAPIHelper.getInstance().searchPOI(context, s.toString(), point, 50000, cityCode, searchListener);
                    }
                    AMapAPIHelper.getInstance().searchPOI(context, s.toString(), cityCode, searchListener);
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    tvEmptyResult.setVisibility(View.GONE);
                    historyList.setVisibility(View.VISIBLE);
                    searchResultAdapter.clearItems();
                    searchResultAdapter.notifyDataSetChanged();
                    searchList.setVisibility(View.GONE);
                    // Fades the history back in over 250 ms if makeListAnimation had set its alpha
                    // to 0.
                    if (historyList.getAlpha() != 1) {
                        historyList.animate().alpha(1).setDuration(250).start();
                    }
                    ivClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Shows searchList for a non-empty result set and hides the history through alpha. An empty
     * set does the reverse, so the two lists never show at full alpha together.
     */
    private void makeListAnimation(List<SearchItem> models) {
        if (models.size() > 0) {
            searchList.setVisibility(View.VISIBLE);
            searchList.scrollTo(0, 0);
            if (historyList.getAlpha() != 0) {
                historyList.setAlpha(0);
            }
        } else {
            searchList.setVisibility(View.GONE);
            if (historyList.getAlpha() != 1) {
                historyList.setAlpha(1);
            }
        }
    }

    /**
     * Each PoiItem is kept in tag so a click can recover its coordinates; the icon is the same for
     * every row.
     */
    private List<SearchItem> makeListItemModels(List<PoiItem> poiItems) {
        List<SearchItem> models = new ArrayList<>();
        for (PoiItem poiItem : poiItems) {
            SearchItem model = new SearchItem();
            model.id = poiItem.getPoiId();
            model.title = poiItem.getTitle();
            model.subTitle = poiItem.getSnippet();
            model.iconResId = R.drawable.ic_navigation_black_24dp;
            model.tag = poiItem;
            models.add(model);
        }
        return models;
    }

    @SuppressLint("CheckResult")
    private void loadHistory() {
        SearchHistoryOpenHelper instance = SearchHistoryOpenHelper.getInstance(context);
        Flowable.just("HISTORY")
                .map(str -> instance.select(null))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setupHistoryList, Throwable::printStackTrace);
    }

    /**
     * One trailing "CLEAR" item is added only when history exists, so 3 stored rows become 4 items
     * and 0 rows stay 0, which hides the list.
     */
    private void setupHistoryList(List<PoiItem> poiItems) {
        searchItems.clear();
        searchItems.addAll(poiItems);
        if (poiItems.size() > 0) {
            // Trailing placeholder entry rendered as the "clear history" row
            searchItems.add(new PoiItem("CLEAR", null, "", ""));
        }
        historyAdapter.notifyDataSetChanged();
        if (searchItems.size() > 0) {
            historyList.setVisibility(View.VISIBLE);
        } else {
            historyList.setVisibility(View.GONE);
        }
    }

    @Override
    public void scrollTop() {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling the pending request makes Retrofit call onFailure, and toastError then skips
        // the toast because the fragment is no longer added.
        searchItems.clear();
        historyList.setVisibility(View.GONE);
        if (addressServiceCall != null) {
            addressServiceCall.cancel();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 10008 triggers a fresh fetch from the server; the request code is not
        // checked.
        if (resultCode == 10008) {
            findAddressData();
        }
    }

}
