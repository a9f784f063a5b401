/*
 * Raises per-player alerts over the chat record when one player sends too many messages, or too
 * many link-only messages, within configured time windows.
 */
package net.raldario.jarvis.analytics.consumer;

import java.util.concurrent.LinkedBlockingQueue;

import net.raldario.jarvis.Jarvis;
import net.raldario.jarvis.api.Emitter;
import net.raldario.jarvis.model.EventPackage;
import net.raldario.jarvis.model.bundle.ChatEventBundle;

import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ProcessChatEvent_Spam extends ProcessChatEvent
{

    @Override
    public void doProcessChatEvent(ChatEventBundle bundle)
    {
        // Returns early only when both checks are off; each emit below rechecks its own flag.
        if(
                !Jarvis.getInstance().config.isSpamHostEnabled() &&
                !Jarvis.getInstance().config.isSpamChatEnabled()
        ) return;

        LinkedBlockingQueue<EventPackage> lbqChatRecord = bundle.lbqChatRecord;
        Player player = bundle.player;

        int counterChatFrequency = 0;
        int counterContainLinks = 0;

        // Both patterns go through String.matches, which needs the whole message to match, so a
        // link or address inside longer text is not counted.
        String regexPatternURL = "(?:[\\w]+\\.)(?:\\.?[\\w]{2,})";
        String regexPatternIP = "(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])";

        // Each check has its own window: with now at 500 and a chat duration of 10 the cutoff is
        // 490, and only entries stamped 491 or later count.
        long hostThresholdDurationCutoff = ((System.currentTimeMillis() / 1000) - Jarvis.getInstance().config.getSpamHostDurationThreshold());
        long spamThresholdDurationCutoff = ((System.currentTimeMillis() / 1000) - Jarvis.getInstance().config.getSpamChatDurationThreshold());
        String playerName;
        // Without a player the name is empty, and only records whose player name is also empty are
        // counted.
        if (player == null) {
            playerName = "";

        } else {
            playerName = player.getName();
        }

        // Records from other players are skipped. Messages are counted whatever the host flag
        // says, but links are only counted when the host check is on.
        for(EventPackage ep : lbqChatRecord) {
            AsyncPlayerChatEvent event = (AsyncPlayerChatEvent) ep.event;

            if(event.getPlayer().getName().equals(playerName)) {

                if(ep.timestamp > spamThresholdDurationCutoff) {
                    counterChatFrequency++;
                }

                if(Jarvis.getInstance().config.isSpamHostEnabled()) {
                    if(
                            ep.timestamp > hostThresholdDurationCutoff && (
                                    event.getMessage().matches(regexPatternIP) ||
                                    event.getMessage().matches(regexPatternURL)
                            )
                    ) {
                        counterContainLinks++;
                    }
                }
            }
        }

        // Strictly greater than the threshold; the second argument carries the player name, so it
        // differs for each player.
        if(counterContainLinks > Jarvis.getInstance().config.getSpamHostQuantityThreshold() && Jarvis.getInstance().config.isSpamHostEnabled()) {
            Emitter.emit(
                    Jarvis.getInstance().config.getSpamHostSeverity(),
                    "links-" + playerName,
                    "Sir, player " + playerName + " posted " + counterContainLinks + " links in the previous " + Jarvis.getInstance().config.getSpamHostDurationThreshold() + " seconds."
            );
        }

        // With a quantity threshold of 5, the sixth counted message in the window raises the
        // alert, and each later message emits again while the count stays above 5.
        if(counterChatFrequency > Jarvis.getInstance().config.getSpamChatQuantityThreshold() && Jarvis.getInstance().config.isSpamChatEnabled()) {
            Emitter.emit(
                    Jarvis.getInstance().config.getSpamChatSeverity(),
                    "spam-" + playerName,
                    "Sir, player " + playerName + " posted " + counterChatFrequency + " messages in the previous " + Jarvis.getInstance().config.getSpamChatDurationThreshold() + " seconds."
            );
        }

    }
}
