/*
 * Checks two rule sets of the assistant without a running engine. LoggerHandler.logEvent is fed
 * single log messages. The services the app starts in response are drained from Robolectric and
 * reduced to their action suffix. IflyosClientHandler is built on the same LoggerHandler, so its
 * custom directives and state changes are observed as LogEntry cards through the logger's
 * observer.
 */
package com.iflytek.cyber.car.impl;

import android.app.Application;
import android.content.Intent;

import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.impl.client.IflyosClientHandler;
import com.iflytek.cyber.car.impl.logger.LogEntry;
import com.iflytek.cyber.car.impl.logger.LoggerHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import cn.zenvemex.iace.logger.Logger;
import cn.zenvemex.iace.zenvemex.ZenvemexClient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The rules the voice assistant rests on: LoggerHandler's log triggers and the client's card dispatch. */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {
    /**
     * Common prefix of the started service actions; actionsAfterLog strips it so tests compare
     * short names such as CONNECT_IVS.
     */
    private static final String ACTION = "com.iflytek.cyber.iot.show.core.service.action.";
    private Application app;
    private LoggerHandler logger;
    /**
     * Every LogEntry the logger notifies, in arrival order; the second test indexes into it.
     */
    private final List<LogEntry> cards = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        logger = new LoggerHandler(app);
        // Registered before any event, so no card is missed.
        logger.addLogObserver((o, arg) -> cards.add((LogEntry) arg));
    }

    private List<String> actionsAfterLog(String message) {
        // Each message is logged at INFO with tag "engine". The loop then takes every service
        // start queued so far, so each call sees only what its own message caused.
        logger.logEvent(Logger.Level.INFO, 0, "engine", message.getBytes(StandardCharsets.UTF_8));
        List<String> actions = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            actions.add(intent.getAction().substring(ACTION.length()));
        }
        return actions;
    }

    @Test
    public void logTriggersStartTheirRecoveryActions() {
        // The alreadyInitialized message reconnects only while the app state is DISCONNECTED; the
        // same message with CONNECTED starts nothing.
        CarApp.from(app).setState("DISCONNECTED");
        assertEquals(List.of("CONNECT_IVS"), actionsAfterLog("ConfigurationNode:initializeFailed:reason=alreadyInitialized"));
        CarApp.from(app).setState("CONNECTED");
        assertEquals(List.of(), actionsAfterLog("ConfigurationNode:initializeFailed:reason=alreadyInitialized"));
        assertEquals(List.of("WAKEUP_BUSY"), actionsAfterLog("Barge-in is not permitted while busy"));
        assertEquals(List.of("NAVI_TTS"), actionsAfterLog("ButtonPressed=NEXT,error=SUCCESS_NO_CONTENT"));
        // One message can start two services, and they start in this order: stop, then tap to
        // talk.
        assertEquals(List.of("STOP_TO_TALK", "TAP_TO_TALK"), actionsAfterLog("onTapToTalk:reason=alreadyRecognizing"));
        assertEquals(List.of("PLAY_MUSIC"), actionsAfterLog("executeOnFocusChangedFailed:reason=resumeFailed"));
    }

    @Test
    public void customDirectivesBecomeCardsByNamespaceAndConnectionSetsTheAppState() throws Exception {
        IflyosClientHandler client = new IflyosClientHandler(app, logger);
        client.OnCustomDirective("{\"type\":{\"namespace\":\"Phone\",\"name\":\"Dial\"},\"number\":\"10086\"}");
        // A namespace with no card yields nothing: two directives, one card.
        client.OnCustomDirective("{\"type\":{\"namespace\":\"Unknown\",\"name\":\"X\"}}");
        assertEquals(1, cards.size());
        assertEquals(LoggerHandler.CUSTOM_PHONE.intValue(), cards.get(0).getType());
        // The directive's own fields appear under "template" in the card's JSON.
        assertEquals("10086", cards.get(0).getJSON().getJSONObject("template").getString("number"));

        // The connection status becomes the app state under its enum name.
        client.connectionStatusChanged(ZenvemexClient.ConnectionStatus.PENDING, ZenvemexClient.ConnectionChangedReason.ACL_CLIENT_REQUEST);
        assertEquals("PENDING", CarApp.from(app).getState());
        client.dialogStateChanged(ZenvemexClient.DialogState.THINKING);
        // The dialog-state card is expected at index 2, after the dial card and one more card,
        // with the state's enum name under "template".
        assertEquals("THINKING", cards.get(2).getJSON().getJSONObject("template").getString("state"));
    }
}
