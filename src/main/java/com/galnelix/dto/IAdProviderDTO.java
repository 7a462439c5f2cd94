package com.galnelix.dto;

/**
 * Settings of one ad provider from the server: its name, id, weight and eCPM, and the credentials
 * of each ad format.
 * 
 * @exclude
 */
public interface IAdProviderDTO 
{
    String getProviderName();

    String getProviderId();

    String getProviderWeight();

    String getProviderECPM();

    void setProviderName(String name);

    void setProviderId(String id);

    void setProviderWeight(String weight);

    void setProviderECPM(String ecpm);

    String getProviderInterstitialAppId();

    String getProviderInterstitialAppKey();

    void setProviderInterstitialAppId(String appId);

    void setProviderInterstitialAppKey(String appKey);

    String getProviderBannerAppId();

    String getProviderBannerAppKey();

    void setProviderBannerAppId(String appId);

    void setProviderBannerAppKey(String appKey);

    String getProviderRewardedAppId();

    String getProviderRewardedAppKey();

    void setProviderRewardedAppId(String appId);

    void setProviderRewardedAppKey(String appKey);
}
