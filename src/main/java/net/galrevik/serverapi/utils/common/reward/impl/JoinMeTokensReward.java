package net.galrevik.serverapi.utils.common.reward.impl;

public class JoinMeTokensReward {
}
