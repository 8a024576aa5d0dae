/*
 * Keys for entries in the configuration map that TinsEquips reads and writes.
 */
package com.oblarix.core.jin_equips

enum class EquipsTinsKeys {
    /**
     * Unset until configure() finishes the default setup.
     */
    CONFIG_READY,
    MatchId,
    MatchKey,
    MatchBaseUrlCrypt,
    MatchBaseUrl,
    MatchLoadingLayout,
    MatchRequestWaiting,
    MatchApiUrl,
    MatchBgImg,
    MatchMsgRead,
    InitReFreshToken,
    ReFreshTokenOver
}
