// Stand-in for the HMS game player (com.huawei.hms.jos.games.player.Player); not the vendor's code.
package com.huawei.hms.jos.games.player;

/** The signed-in game player. */
public class Player {

    private final String playerId;
    private final String displayName;
    private final String openId;
    private final String unionId;
    private final String accessToken;
    private final int level;
    private final String playerSign;
    private final String openIdSign;
    private final String signTs;

    public Player(String playerId, String displayName, String openId, String unionId,
                  String accessToken, int level, String playerSign, String openIdSign, String signTs) {
        this.playerId = playerId;
        this.displayName = displayName;
        this.openId = openId;
        this.unionId = unionId;
        this.accessToken = accessToken;
        this.level = level;
        this.playerSign = playerSign;
        this.openIdSign = openIdSign;
        this.signTs = signTs;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getLevel() {
        return level;
    }

    public String getPlayerSign() {
        return playerSign;
    }

    public String getOpenIdSign() {
        return openIdSign;
    }

    public String getSignTs() {
        return signTs;
    }
}
