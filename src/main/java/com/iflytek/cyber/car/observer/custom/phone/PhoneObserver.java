/*
 * Reacts to phone-type log entries sent through java.util.Observable. When its own activity is in
 * front and the entry's custom template is named Dial, it brings the app to the top, parses the
 * dial data and passes number, name and token to the listener. Any other argument type, entry type
 * or template name is ignored.
 */
package com.iflytek.cyber.car.observer.custom.phone;

import android.content.Context;

import com.google.gson.Gson;
import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.device.phone.SystemUtils;
import com.iflytek.cyber.car.impl.logger.LogEntry;
import com.iflytek.cyber.car.impl.logger.LoggerHandler;
import com.iflytek.cyber.car.observer.custom.CustomModel;
import com.iflytek.cyber.car.util.logger.L;

import java.util.Observable;
import java.util.Observer;

public class PhoneObserver implements Observer {
    private Context context;
    private PhoneObserver.PhoneListener phoneListener;
    public interface PhoneListener {
        void call(String no, String name, String token);
    }
    public PhoneObserver(final Context context, PhoneObserver.PhoneListener phoneListener) {
        this.context=context;
        this.phoneListener=phoneListener;
    }
    @Override
    public void update(Observable o, final Object arg) {
    // Only the activity that registered this observer acts; entries that arrive while another
    // activity is current are dropped, not queued.
    if (CarApp.from(context).getCurrentActivity() != context) {
        return;
    }
    if (!(arg instanceof LogEntry))
        return;
    LogEntry entry = (LogEntry) arg;
    if (entry.getType() != LoggerHandler.CUSTOM_PHONE) {
        return;
    }
        L.e(entry.getJSON().toString());
        CustomModel customModel=new Gson().fromJson(entry.getJSON().toString(),CustomModel.class);
        if("Dial".equals(customModel.getTemplate().getType().getName())){
            SystemUtils.setTopApp(context);
            // The template is turned back into a JSON string and parsed a second time, this time
            // as PhoneData, to read the dial fields.
            PhoneData phoneData=new Gson().fromJson(customModel.getTemplate().toString(),PhoneData.class);
            // A missing name becomes an empty string, while number and token are passed exactly as
            // parsed and may be null.
            phoneListener.call(phoneData.getNumber(),phoneData.getName()!=null?phoneData.getName():"",phoneData.getToken());
        }
    }
}
