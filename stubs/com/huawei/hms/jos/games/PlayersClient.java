// Stand-in for the HMS game players client (PlayersClient); not the vendor's code.
package com.huawei.hms.jos.games;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Gives the player of this device. The player id is a random UUID kept in the SharedPreferences
 * file "hms_standin" (created on first use); every other value is derived from it, so the same
 * device always gets the same player and different devices get different ones.
 */
public class PlayersClient {

    private static final String PREFS = "hms_standin";
    private static final String KEY_PLAYER_ID = "player_id";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Context context;

    PlayersClient(Context context) {
        this.context = context;
    }

    /** Succeeds with this device's player; the signatures are made fresh with the current time. */
    public Task<Player> getGamePlayer(boolean isRequirePlayerId) {
        String playerId = playerId(context);
        String openId = openId(playerId);
        String signTs = String.valueOf(System.currentTimeMillis());
        int level = 1 + (int) ((digest("level:" + playerId)[0] & 0xff) % 100);
        Player player = new Player(
                playerId,
                "Player-" + playerId.substring(0, 8),
                openId,
                "u" + hex(digest("unionId:" + playerId)).substring(0, 32),
                base64(digest("accessToken:" + playerId + ":" + signTs)),
                level,
                base64(digest(playerId + ":" + level + ":" + signTs)),
                base64(digest(openId + ":" + signTs)),
                signTs);
        return Task.forResult(player);
    }

    /** Succeeds with a real-name adult who has played 0 minutes. */
    public Task<PlayerExtraInfo> getPlayerExtraInfo(String transactionId) {
        return Task.forResult(new PlayerExtraInfo(true, true, openId(playerId(context)), 0));
    }

    private static synchronized String playerId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_PLAYER_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_PLAYER_ID, id).commit();
        }
        return id;
    }

    private static String openId(String playerId) {
        return "o" + hex(digest("openId:" + playerId)).substring(0, 32);
    }

    private static byte[] digest(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(UTF8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
