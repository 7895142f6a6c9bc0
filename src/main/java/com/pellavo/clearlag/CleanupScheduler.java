/*
 * Drives periodic cleanup of dropped items and entities from a call made once per tick. Each tick
 * it re-reads the configuration every 60 ticks and resets its counters when the interval settings
 * they depend on change. It also sends countdown warnings and hands counting, clearing and chat
 * broadcasts to the Actions callbacks. Items are cleared on a fixed interval and also through a
 * threshold check that arms a 200-tick delayed auto-clear, which counts the items again before
 * clearing. All timings assume tick is called exactly once per server tick at 20 ticks per second.
 */
package com.pellavo.clearlag;

import java.util.logging.Logger;

public final class CleanupScheduler {

    private final ClearLagConfig config;
    private final Actions actions;
    /**
     * Ticks since the last scheduled item clear; it returns to zero when that clear fires or when
     * the item timing settings change.
     */
    private long tickCounter;
    private long entityTickCounter;
    private int reloadTickCounter;
    private ClearLagConfig.Snapshot current;
    private String lastReloadError;
    /**
     * Seconds before a clear at which item warnings go out; warningDue matches them on a single
     * exact tick.
     */
    private static final int[] ITEM_WARNING_SECONDS = {300, 60};
    private boolean autoClearPending;
    /**
     * Ticks waited since the threshold check armed an auto-clear; at 200 ticks (10 seconds) the
     * item count is checked again.
     */
    private int autoClearCountdownTicks;
    private static final int AUTO_CLEAR_DELAY_TICKS = 200;

    public CleanupScheduler(ClearLagConfig config, Actions actions) {
        this.config = config;
        this.actions = actions;
        this.tickCounter = 0L;
        this.autoClearPending = false;
        this.autoClearCountdownTicks = 0;
    }

    public void tick() {
        if (++reloadTickCounter >= 60) {
            reloadTickCounter = 0;
            // The previous result is kept in lastReloadError, so a repeated identical error is
            // logged only once until it changes or a reload succeeds.
            String error = config.reload(false);
            if (error != null && !error.equals(lastReloadError)) {
                Logger.getLogger("ClearLag").severe("Configuration reload failed: " + error);
            }
            lastReloadError = error;
        }
        ClearLagConfig.Snapshot snapshot = config.get();
        if (snapshot == null) {
            return;
        }
        // This is a reference comparison, so only a new Snapshot object from config.get counts as
        // a change, and counters are kept unless the interval-related fields differ.
        if (snapshot != current) {
            if (current == null || snapshot.items.clearIntervalMinutes != current.items.clearIntervalMinutes
                    || snapshot.items.autoClearItemThreshold != current.items.autoClearItemThreshold
                    || snapshot.items.autoClearCheckIntervalSeconds != current.items.autoClearCheckIntervalSeconds) {
                tickCounter = 0L;
                autoClearPending = false;
                autoClearCountdownTicks = 0;
            }
            if (current == null || snapshot.entities.intervalSeconds != current.entities.intervalSeconds
                    || snapshot.entities.enabled != current.entities.enabled) {
                entityTickCounter = 0L;
            }
            current = snapshot;
        }

        ClearLagConfig.ItemPolicy items = snapshot.items;
        // Minutes are converted to ticks, for example 10 minutes gives 10*60*20 = 12000 ticks; a
        // value of zero or less turns off interval clearing.
        int clearIntervalTicks = items.clearIntervalMinutes * 60 * 20;
        int autoClearCheckIntervalTicks = items.autoClearCheckIntervalSeconds * 20;
        tickCounter++;
        // With a 12000-tick interval, the 5-minute warning fires at tickCounter 6000 (12000-6000 =
        // 300*20) and the 1-minute warning at 10800.
        int itemWarning = clearIntervalTicks > 0 ? warningDue(clearIntervalTicks - tickCounter, ITEM_WARNING_SECONDS) : -1;
        if (itemWarning == 300) broadcastChatMessage("\u00A76[ClearLag] Warning: Items will be cleared in 5 minutes!");
        if (itemWarning == 60) broadcastChatMessage("\u00A7c[ClearLag] Final Warning: Items will be cleared in 1 minute!");
        if (clearIntervalTicks > 0 && tickCounter >= clearIntervalTicks) {
            tickCounter = 0L;
            clearItems();
        }
        // Threshold checks use tickCounter as their clock, so a scheduled clear that resets it
        // also realigns these checks.
        if (tickCounter % autoClearCheckIntervalTicks == 0L) {
            checkAutoClearItemThreshold(items);
        }
        if (autoClearPending) {
            autoClearCountdownTicks++;
            if (autoClearCountdownTicks >= AUTO_CLEAR_DELAY_TICKS) {
                int totalItems = countTotalDroppedItems();
                // The count is taken again after the delay, so items that disappeared during the
                // countdown can cancel the clear.
                if (items.autoClearItemThreshold > -1 && totalItems > items.autoClearItemThreshold) {
                    broadcastChatMessage("\u00A74[ClearLag] Auto-clearing dropped items...");
                    clearItems();
                } else {
                    broadcastChatMessage("\u00A7a[ClearLag] Auto-clear cancelled, item count dropped below threshold.");
                }
                autoClearPending = false;
                autoClearCountdownTicks = 0;
            }
        }

        if (snapshot.entities.enabled) {
            int entityIntervalTicks = snapshot.entities.intervalSeconds * 20;
            entityTickCounter++;
            ClearLagConfig.NotificationPolicy notifications = snapshot.entities.notifications;
            if (notifications.enabled) {
                // Entity warnings use the same exact-tick match, with the configured warning
                // seconds filled into the {seconds} placeholder.
                int seconds = warningDue(entityIntervalTicks - entityTickCounter, notifications.warningSeconds);
                if (seconds >= 0) broadcastChatMessage(format(notifications.warningMessage, "{seconds}", seconds));
            }
            if (entityTickCounter >= entityIntervalTicks) {
                entityTickCounter = 0L;
                int count = actions.clearEntities(snapshot.entities);
                if (notifications.enabled) broadcastChatMessage(format(notifications.clearedMessage, "{count}", count));
            }
        }
    }

    /**
     * Returns the first listed second count whose tick equivalent equals remainingTicks exactly,
     * or -1; because counters step by one, each warning is sent once per cycle.
     */
    private static int warningDue(long remainingTicks, int[] warningSeconds) {
        for (int seconds : warningSeconds) if (remainingTicks == seconds * 20) return seconds;
        return -1;
    }

    private static String format(String template, String placeholder, int value) {
        // After filling in the number, every '&' becomes the section sign, so configured messages
        // can use ampersand colour codes.
        return template.replace(placeholder, Integer.toString(value)).replace('&', '\u00A7');
    }

    private void checkAutoClearItemThreshold(ClearLagConfig.ItemPolicy items) {
        if (items.autoClearItemThreshold <= -1) return;
        int totalItems = countTotalDroppedItems();
        // The pending flag stops repeated checks from restarting a countdown that is already
        // running.
        if (totalItems > items.autoClearItemThreshold && !autoClearPending) {
            broadcastChatMessage("\u00A7c[ClearLag] Warning: Too many dropped items (" + totalItems + ")! Auto-clear in 10 seconds!");
            autoClearPending = true;
            autoClearCountdownTicks = 0;
        }
    }

    private int countTotalDroppedItems() {
        return actions.countItems();
    }

    private void clearItems() {
        actions.clearItems();
    }

    private void broadcastChatMessage(String message) {
        actions.broadcast(message);
    }

    /**
     * Callbacks through which the scheduler acts on the server; the value returned by
     * clearEntities is the count put into clearedMessage.
     */
    public interface Actions {
        int clearEntities(ClearLagConfig.EntityPolicy policy);

        int countItems();

        void clearItems();

        void broadcast(String message);
    }
}
