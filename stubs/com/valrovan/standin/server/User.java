// Stand-in for a user record of the SDK backend (part of the server stand-in); not the vendor's code.
package com.valrovan.standin.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** One user of one app, as the server keeps it in memory. */
final class User {
    final String appId;
    /** channel + ":" + player id, or "uuid:" + device uuid. */
    final String userKey;
    final String unionUid;
    final String gameKey;
    final String sessionKey;

    boolean certified;
    boolean adult;
    /** The day that onlineSeconds counts. */
    LocalDate onlineDay;
    long onlineSeconds;
    /** Every role report of this user, oldest first. */
    final List<Map<String, String>> roles = new ArrayList<>();

    User(String appId, String userKey, String unionUid, String gameKey, String sessionKey) {
        this.appId = appId;
        this.userKey = userKey;
        this.unionUid = unionUid;
        this.gameKey = gameKey;
        this.sessionKey = sessionKey;
    }
}
