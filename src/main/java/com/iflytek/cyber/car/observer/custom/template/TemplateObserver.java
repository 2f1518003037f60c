/*
 * Converts template-type custom log entries into on-screen bubbles for the foreground activity. A
 * Text template becomes a speech bubble carrying its text and countdown. An ActionList template
 * becomes an action-list bubble whose items are copied one by one and tagged with the entry's
 * dialog id. A CloseActionList template asks the listener to close the list. The listener does all
 * display work, and other names or entries are ignored.
 */
package com.iflytek.cyber.car.observer.custom.template;

import android.content.Context;

import com.google.gson.Gson;
import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.impl.logger.LogEntry;
import com.iflytek.cyber.car.impl.logger.LoggerHandler;
import com.iflytek.cyber.car.observer.custom.CustomModel;
import com.iflytek.cyber.car.ui.view.bubble.BubbleData;
import com.iflytek.cyber.car.ui.view.bubble.model.ActionListBubble;
import com.iflytek.cyber.car.ui.view.bubble.model.SpeechBubble;
import com.iflytek.cyber.car.util.logger.L;

import java.util.Observable;
import java.util.Observer;

public class TemplateObserver implements Observer {
    private Context context;
    private TemplateObserver.OnTemplateListener ol;
    public interface OnTemplateListener {
        void showBubble(BubbleData bubbleData);
        void closeActionList();
    }
    public TemplateObserver(final Context context, TemplateObserver.OnTemplateListener ol) {
        this.context=context;
        this.ol=ol;
    }
    @Override
    public void update(Observable o, final Object arg) {
        // Only the activity that registered this observer reacts; the rest return early.
        if (CarApp.from(context).getCurrentActivity() != context) {
            return;
        }
        if (!(arg instanceof LogEntry))
            return;
        LogEntry entry = (LogEntry) arg;
        if (entry.getType() != LoggerHandler.CUSTOM_TEMPLATE) {
            return;
        }
        CustomModel customModel=new Gson().fromJson(entry.getJSON().toString(),CustomModel.class);
        if("Text".equals(customModel.getTemplate().getType().getName())){
            TextData textData=new Gson().fromJson(customModel.getTemplate().toString(),TextData.class);
            SpeechBubble speechBubble=new SpeechBubble();
            speechBubble.text=textData.getText();
            // The template's countdown becomes the bubble's display duration.
            speechBubble.duration=textData.getCountDown();
            ol.showBubble(speechBubble);
        }else if("ActionList".equals(customModel.getTemplate().getType().getName())){
            ActionListData actionListData=new Gson().fromJson(customModel.getTemplate().toString(),ActionListData.class);
            L.e(actionListData.toString());
            ActionListBubble actionListBubble=new ActionListBubble();
            actionListBubble.countDown=actionListData.getCountDown();
            actionListBubble.mainTitle=actionListData.getMainTitle();
            // The dialog id comes from the outer CustomModel, not from the parsed template data.
            actionListBubble.dialogRequestId=customModel.getDialogId();
            // The array is sized from the item list up front, so a missing item list throws
            // NullPointerException here.
            actionListBubble.items=new ActionListBubble.Item[actionListData.getItems().size()];
            // Each item is written to its own index i, so walking backwards fills the same slots
            // as a forward loop, and the bubble keeps the template's item order.
            for (int i=actionListData.getItems().size()-1;i>=0;i--){
                ActionListData.Items item=actionListData.getItems().get(i);
                actionListBubble.items[i]=new ActionListBubble.Item();
                actionListBubble.items[i].eventName=item.getEventName();
                // The payload object is serialized back to a JSON string, so each item holds it as
                // text rather than as a parsed object.
                actionListBubble.items[i].eventPayload=new Gson().toJson(item.getEventPayload());
                actionListBubble.items[i].label=item.getLabel();
                actionListBubble.items[i].title=item.getTitle();
                actionListBubble.items[i].subTitle=item.getSubTitle();
            }
            ol.showBubble(actionListBubble);
        }else if("CloseActionList".equals(customModel.getTemplate().getType().getName())){
            ol.closeActionList();
        }

    }
}
