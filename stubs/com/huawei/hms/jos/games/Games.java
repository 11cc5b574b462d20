// Stand-in for the HMS game service (com.huawei.hms.jos.games.Games); not the vendor's code.
package com.huawei.hms.jos.games;

import android.content.Context;

import com.huawei.hms.jos.games.buoy.BuoyClient;

/** Entry point of the game clients. */
public final class Games {

    private Games() {
    }

    public static BuoyClient getBuoyClient(Context context) {
        return new BuoyClient();
    }

    public static PlayersClient getPlayersClient(Context context) {
        return new PlayersClient(context);
    }
}
