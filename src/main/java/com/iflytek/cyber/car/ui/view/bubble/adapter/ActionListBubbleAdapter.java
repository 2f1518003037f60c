/*
 * Builds the bubble that offers a list of selectable actions with a countdown. onCreateBubbleView
 * inflates the layout and creates the BubbleListAdapter that onBindBubbleView later fills. So
 * create must run before bind, and setActionListBubble must have been called before bind. A pick
 * by tap or by countdown expiry posts the item's eventPayload as an action selection and ends the
 * session. Cancel instead ends the session and cancels the extra question.
 */
package com.iflytek.cyber.car.ui.view.bubble.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.core.EngineAction;
import com.iflytek.cyber.car.observer.custom.template.post.SpecialPost;
import com.iflytek.cyber.car.ui.adapter.BubbleListAdapter;
import com.iflytek.cyber.car.ui.view.bubble.BubbleAdapter;
import com.iflytek.cyber.car.ui.view.bubble.BubbleBuilder;
import com.iflytek.cyber.car.ui.view.bubble.model.ActionListBubble;
import com.iflytek.cyber.car.util.logger.L;

public class ActionListBubbleAdapter extends BubbleAdapter<ActionListBubble> {

    private BubbleListAdapter adapter;
    private ActionListBubble bubbleData;
    /**
     * Optional; every dismissal path below checks it for null before calling dismiss.
     */
    private BubbleBuilder.BubbleCallback callback;

    public void setActionListBubble(ActionListBubble bubble) {
        this.bubbleData = bubble;
    }

    public void setCallback(BubbleBuilder.BubbleCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateBubbleView(final Context context, ViewGroup parent) {
        // Inflated with no parent, so the root's layout params from the XML are not applied here.
        View view = LayoutInflater.from(context).inflate(R.layout.bubble_selector, null);
        RecyclerView listView = view.findViewById(R.id.option_list);
        L.e(" ActionListBubbleAdapter  = ");
        adapter = new BubbleListAdapter();
        listView.setAdapter(adapter);
        // When the countdown runs out, an item is chosen the same way as a tap: close the list,
        // dismiss the bubble, post the item's payload, then end the session.
        adapter.setOnCountDownListener((view1, item) -> {
            adapter.close();
            if (callback != null) {
                callback.dismiss();
            }
            postEvent(view1.getContext(), item.eventPayload);
            SpecialPost.endSession(context);
        });
        adapter.setOnItemClickListener((view1, item) -> {
            adapter.close();
            if (callback != null) {
                callback.dismiss();
            }
            postEvent(view1.getContext(), item.eventPayload);
            SpecialPost.endSession(context);
        });
        TextView cancel = view.findViewById(R.id.cancel);
        // Cancel posts no selection; it ends the session before cancelling the extra question,
        // then closes the list and dismisses the bubble.
        cancel.setOnClickListener(view1 -> {
            SpecialPost.endSession(context);
            EngineAction.cancelExtraQuestion(context);
            adapter.close();
            if (callback != null) {
                callback.dismiss();
            }
        });
        return view;
    }

    private void postEvent(Context context, String eventPayload) {
        SpecialPost.actionSelect(context, eventPayload);
    }

    @Override
    public void onBindBubbleView(View view) {
        TextView title = view.findViewById(R.id.title);
        title.setText(bubbleData.mainTitle);
        // Items and countdown are handed over before the refresh, and the countdown starts only
        // after the list has been told its data changed.
        adapter.setItems(bubbleData.items);
        adapter.setCountDown(bubbleData.countDown);
        adapter.notifyDataSetChanged();
        adapter.startCountDown();
    }

    @Override
    public ActionListBubble getBubbleData() {
        return bubbleData;
    }
}
