/*
 * Shows a full-screen dialog anchored to the bottom with a dial pad, a number display and contact
 * suggestions, and places a call for the typed number or for a picked suggestion. Key events from
 * the dial pad view edit the number text. Each change of that text starts a background contact
 * search, and its result is posted back to the UI thread and dropped if the text has changed
 * since. Portrait shows only the first match, in one card that animates its height and alpha,
 * while landscape fills a list adapter with every match. Placing a call needs the call permission,
 * records the call through the recent-call helper opened in onAttach and closed in onDestroy, and
 * then dismisses the dialog.
 */
package com.iflytek.cyber.car.ui.fragment;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.database.NativeContactsHelper;
import com.iflytek.cyber.car.database.RecentCallHelper;
import com.iflytek.cyber.car.database.entity.Contact;
import com.iflytek.cyber.car.database.entity.RecentCall;
import com.iflytek.cyber.car.device.phone.PhoneUtils;
import com.iflytek.cyber.car.device.phone.ScreenUtils;
import com.iflytek.cyber.car.ui.view.DialPanelView;

import java.util.List;

public class DialPanelFragment extends DialogFragment {

    private static final int NUMBER_VIEW_MARGIN_NORMAL = ScreenUtils.dpToPx(63);
    private static final int NUMBER_VIEW_MARGIN_SUGGESTED = ScreenUtils.dpToPx(95);
    /**
     * Full height the portrait suggestion card reaches when its animation gets to alpha 1;
     * converted to pixels once, when the class loads.
     */
    private static final int SUGGESTED_CONTACT_HEIGHT = ScreenUtils.dpToPx(64);

    private DialPanelView dialPanelView;
    private TextView numberView;
    private View suggestedContact;
    private TextView suggestedContactName;
    private TextView suggestedContactPhone;
    private RecentCallHelper recentCallHelper;

    /**
     * Set in onCreateView from the current configuration, it picks the layout and which suggestion
     * widgets exist; the fields for the other orientation stay null, so code that touches them
     * checks this flag first.
     */
    private boolean isLandscape = false;

    private RecyclerView suggestedContacts;
    private SuggestedAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.DialDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        View rootView;
        if (isLandscape) {
            rootView = inflater.inflate(R.layout.dialog_dial_panel_land, container, false);
        } else {
            rootView = inflater.inflate(R.layout.dialog_dial_panel, container, false);
        }
        rootView.findViewById(R.id.close_panel).setOnClickListener(v -> DialPanelFragment.this.dismiss());
        dialPanelView = rootView.findViewById(R.id.dial_panel_view);
        numberView = rootView.findViewById(R.id.dial_number);
        if (isLandscape) {
            suggestedContacts = rootView.findViewById(R.id.suggested_contacts);
            adapter = new SuggestedAdapter();
            suggestedContacts.setAdapter(adapter);
            // Calls the tapped contact's first number. checkPermission only requests the
            // permission when it is missing, so the first tap does nothing and the user has to tap
            // again after granting it.
            adapter.onItemClickListener = (view1, position) -> {
                Contact contact = adapter.contacts.get(position);
                if (checkPermission()) {
                    postCall(contact.name, contact.phone[0]);
                }
            };
        } else {
            suggestedContact = rootView.findViewById(R.id.suggested_contact);
            suggestedContact.setOnClickListener(v -> {
                // The tag holds the contact shown on the card and is cleared when a search finds
                // nothing, so a tap on an empty card is ignored.
                if (v.getTag() != null) {
                    Contact contact = (Contact) v.getTag();
                    if (checkPermission()) {
                        postCall(contact.name, contact.phone[0]);
                    }
                }
            });
            suggestedContactName = rootView.findViewById(R.id.suggested_contact_name);
            suggestedContactPhone = rootView.findViewById(R.id.suggested_contact_phone);
        }

        dialPanelView.setCallback(new DialPanelView.DialPanelCallback() {
            @Override
            public void onDialClick() {
                // Looks for a suggested contact whose first number exactly equals the typed
                // number, to give the recent-call record a name; with no match the name stays
                // empty. In landscape the loop keeps the last match, e.g. two contacts that both
                // have 12345 yield the second one's name.
                if (checkPermission()) {
                    String number = numberView.getText().toString();
                    String name = "";
                    if (isLandscape) {
                        if (adapter.contacts != null && adapter.contacts.size() != 0) {
                            for (Contact contact : adapter.contacts) {
                                if (contact.phone[0].equals(number)) {
                                    name = contact.name;
                                }
                            }
                        }
                    } else {
                        if (suggestedContact.getTag() != null) {
                            Contact contact = (Contact) suggestedContact.getTag();
                            if (contact.phone[0].equals(number)) {
                                name = contact.name;
                            }
                        }
                    }
                    postCall(name, number);
                }
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onKeyAppend(String key) {
                String currentNumber = numberView.getText().toString();
                numberView.setText(currentNumber + key);
            }

            @Override
            public void onKeyDelete() {
                String currentNumber = numberView.getText().toString();
                // Guards the empty text so substring is never given an end of -1.
                if (currentNumber.length() > 0) {
                    numberView.setText(currentNumber.substring(0, currentNumber.length() - 1));
                }
            }

            @Override
            public void onKeyDeleteLongClick() {
                numberView.setText("");
            }
        });
        if (isLandscape)
            numberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        numberView.addTextChangedListener(new TextWatcher() {
            // Holds the latest search so the next keystroke can interrupt it. Interrupting only
            // sets a flag, so an older search may still finish and post its result, which is why
            // each posted result checks its key against the current text.
            Thread searchThread = null;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchThread != null) {
                    searchThread.interrupt();
                    searchThread = null;
                }
                // Searching starts at two characters; with zero or one character the suggestions
                // are cleared at once.
                if (s.toString().length() > 1) {
                    searchThread = new Thread(() -> {
                        String key = s.toString();
                        // The lookup runs on the worker thread, and its result is applied only
                        // inside post, on the UI thread.
                        List<Contact> contacts = NativeContactsHelper.search(getContext(), key);
                        if (isLandscape) {
                            suggestedContacts.post(() -> {
                                // Drops a result whose key no longer matches the text, e.g. typing
                                // 123 and then 1234 quickly leaves the 123 result unused.
                                if (!numberView.getText().toString().equals(key)) {
                                    return;
                                }
                                adapter.contacts = contacts;
                                adapter.notifyDataSetChanged();
                                adapter.matchPhone = key;
                            });
                        } else {
                            suggestedContact.post(() -> {
                                if (!numberView.getText().toString().equals(key)) {
                                    return;
                                }
                                // Portrait shows only the first contact found; an empty or null
                                // result clears the tag and collapses the card.
                                if (contacts != null && contacts.size() > 0) {
                                    showSuggestedContact();
                                    Contact contact = contacts.get(0);

                                    suggestedContactName.setText(contact.name);
                                    String phone = contact.phone[0];
                                    // Wraps the first occurrence of the typed digits in a colored
                                    // font tag that Html.fromHtml renders, e.g. phone 13812345678
                                    // with key 234 gives 1381, then a highlighted 234, then 5678.
                                    // If the key is not a substring of the number, the number is
                                    // shown plain.
                                    int matchIndex = phone.indexOf(key);
                                    if (matchIndex >= 0) {
                                        String beforeMatch = phone.substring(0, matchIndex);
                                        String afterMatch = phone.substring(matchIndex + key.length(), phone.length());
                                        String highlight = "<font color='#1064fa'>" + key + "</font>";
                                        suggestedContactPhone.setText(Html.fromHtml(beforeMatch + highlight + afterMatch));
                                    } else {
                                        suggestedContactPhone.setText(phone);
                                    }
                                    // Read later by the card's click listener and by onDialClick
                                    // to find the name.
                                    suggestedContact.setTag(contact);
                                } else {
                                    suggestedContact.setTag(null);
                                    hideSuggestedContact();
                                }
                            });
                        }
                    });
                    searchThread.start();
                } else {
                    if (isLandscape) {
                        adapter.contacts = null;
                        adapter.notifyDataSetChanged();
                    } else {
                        hideSuggestedContact();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // A tap on the surrounding container closes the dialog.
        rootView.findViewById(R.id.dialog_container).setOnClickListener(v -> dismiss());
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When contact access is not yet granted, shows a toast about suggestions and requests it.
        checkReadContactsPermission();
    }

    /**
     * Used by both the show and hide animators. The animated value sets alpha and scales the card
     * height linearly, e.g. 0.5 gives half of SUGGESTED_CONTACT_HEIGHT, so at 0 the card takes no
     * space.
     */
    private ValueAnimator.AnimatorUpdateListener suggestedContactUpdateListener = animation -> {
        float alpha = (float) animation.getAnimatedValue();
        suggestedContact.setAlpha(alpha);
        ViewGroup.LayoutParams layoutParams = suggestedContact.getLayoutParams();
        layoutParams.height = (int) (alpha * SUGGESTED_CONTACT_HEIGHT);
        suggestedContact.setLayoutParams(layoutParams);
    };

    /**
     * Most recent show or hide animator, kept so the next animation can cancel it before starting
     * from the card's current alpha.
     */
    private ValueAnimator suggestedContactAnimator;

    private boolean checkReadContactsPermission() {
        boolean isGranted = PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) == PermissionChecker.PERMISSION_GRANTED;
        if (!isGranted) {
            Toast.makeText(getContext(), "授予读取通讯录权限可以帮助您进行联系人联想", Toast.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS}, 1001);
        }
        return isGranted;
    }

    /**
     * An empty number only shows a toast. Otherwise it dials through PhoneUtils, stores the name,
     * number and current time as a recent call, and dismisses; the name may be an empty string.
     */
    private void postCall(String nameStr, String phoneStr) {
        if (TextUtils.isEmpty(phoneStr)) {
            Toast.makeText(getContext(), "请输入有效的电话号码", Toast.LENGTH_SHORT).show();
        } else {
            PhoneUtils.realCall(getContext(), phoneStr);
            RecentCall mode = new RecentCall();
            mode.name = nameStr;
            mode.phone = phoneStr;
            mode.time = System.currentTimeMillis();
            recentCallHelper.insert(mode);
            dismiss();
        }
    }

    /**
     * Cancels any running animation and animates from the current alpha up to 1 over 250 ms, so a
     * reversal part-way continues from where the card is. Does nothing in landscape or when the
     * card is already fully shown.
     */
    private void showSuggestedContact() {
        if (!isLandscape) {
            if (suggestedContactAnimator != null) {
                suggestedContactAnimator.cancel();
            }
            if (suggestedContact.getAlpha() != 1) {
                ValueAnimator animator = ValueAnimator.ofFloat(suggestedContact.getAlpha(), 1);
                suggestedContactAnimator = animator;
                animator.setInterpolator(new LinearOutSlowInInterpolator());
                animator.addUpdateListener(suggestedContactUpdateListener);
                animator.setDuration(250);
                animator.start();
            }
        }
    }

    /**
     * Mirror of showSuggestedContact: animates from the current alpha down to 0 over 200 ms,
     * leaving the card at zero height.
     */
    private void hideSuggestedContact() {
        if (!isLandscape) {
            if (suggestedContactAnimator != null) {
                suggestedContactAnimator.cancel();
            }
            if (suggestedContact.getAlpha() != 0) {
                ValueAnimator animator = ValueAnimator.ofFloat(suggestedContact.getAlpha(), 0);
                suggestedContactAnimator = animator;
                animator.addUpdateListener(suggestedContactUpdateListener);
                animator.setInterpolator(new LinearOutSlowInInterpolator());
                animator.setDuration(200);
                animator.start();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created on attach and closed in onDestroy; postCall relies on it being open between the
        // two.
        recentCallHelper = new RecentCallHelper(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recentCallHelper.close();
    }

    /**
     * Returns true only when CALL_PHONE is already granted. Otherwise it starts the system request
     * and returns false, so callers skip the call.
     */
    private boolean checkPermission() {
        int permission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 1001);
            return false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied on each start, once the dialog exists: transparent status bar and background,
        // bottom gravity with its animation, and a layout filling the screen.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(R.style.BottomDialogAnimation);
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Landscape list of every search match. A null contacts list counts as empty, and matchPhone
     * is the key whose first occurrence is highlighted in each bound number, in the same way as
     * the portrait card.
     */
    private class SuggestedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<Contact> contacts;
        String matchPhone;

        OnItemClickListener onItemClickListener;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SuggestedViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_suggested_contact, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof SuggestedViewHolder) {
                SuggestedViewHolder viewHolder = (SuggestedViewHolder) holder;
                Contact contact = contacts.get(position);
                viewHolder.tvName.setText(contact.name);
                String phone = contact.phone[0];
                {
                    // Same highlight as the portrait card, e.g. 13812345678 with matchPhone 234
                    // highlights the digits at index 4 to 6.
                    int matchIndex = phone.indexOf(matchPhone);
                    if (matchIndex >= 0) {
                        String beforeMatch = phone.substring(0, matchIndex);
                        String afterMatch = phone.substring(matchIndex + matchPhone.length(), phone.length());
                        String highlight = "<font color='#1064fa'>" + matchPhone + "</font>";
                        viewHolder.tvPhone.setText(Html.fromHtml(beforeMatch + highlight + afterMatch));
                    } else {
                        viewHolder.tvPhone.setText(phone);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return contacts != null ? contacts.size() : 0;
        }

        class SuggestedViewHolder extends RecyclerView.ViewHolder {
            private TextView tvName;
            private TextView tvPhone;

            SuggestedViewHolder(View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.suggested_contact_name);
                tvPhone = itemView.findViewById(R.id.suggested_contact_phone);
                itemView.findViewById(R.id.suggested_contact).setOnClickListener(view -> {
                    // Ignores clicks on rows that no longer have a valid position, e.g. while the
                    // list is being refreshed.
                    if (onItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(view, getAdapterPosition());
                    }
                });
            }
        }
    }
}
