/*
 * Mutable holder for one ad provider's settings: a name, an id, a weight and an eCPM, all kept as
 * strings, plus an app id and app key pair for each of four formats (interstitial, banner,
 * rewarded, native). Each getter returns its field as last stored and each setter overwrites one
 * field, so a provider's data is filled in field by field through the IAdProviderDTO accessors.
 */
package com.galnelix.dto;

/**
 * @exclude
 */
public final class AdProviderDTO implements IAdProviderDTO 
{
    
    /**
     * Every field starts null and stays null until its setter runs. No accessor parses or checks
     * the strings, so weight and eCPM remain text and any caller that needs numbers must convert
     * them.
     */
    private String providerName;
    private String providerId;
    private String weight;
    private String ecpm;
    private String interstitialAppId;
    private String interstitialAppKey;
    private String bannerAppId;
    private String bannerAppKey;
    private String rewardedAppId;
    private String rewardedAppKey;
    private String nativeAppId;
    private String nativeAppKey;

    @Override
    public String getProviderInterstitialAppId()
    {
        return this.interstitialAppId;
    }
    
    @Override
    public String getProviderInterstitialAppKey()
    {
        return this.interstitialAppKey;
    }
    
    @Override
    public String getProviderName()
    {
        return providerName;
    }

    @Override
    public String getProviderId()
    {
        return providerId;
    }

    @Override
    public String getProviderWeight()
    {
        return weight;
    }

    @Override
    public String getProviderECPM()
    {
        return ecpm;
    }

    @Override
    public void setProviderName(String name)
    {
        // Setters store the given reference as is, so a null or empty argument is kept and later
        // returned unchanged by the matching getter.
        providerName = name;
        
    }

    @Override
    public void setProviderId(String id)
    {
        providerId = id;
        
    }

    @Override
    public void setProviderWeight(String weight)
    {
        this.weight = weight;
        
    }

    @Override
    public void setProviderECPM(String ecpm)
    {
        this.ecpm = ecpm;
        
    }

    @Override
    public void setProviderInterstitialAppId(String appId)
    {
        this.interstitialAppId = appId;
        
    }

    @Override
    public void setProviderInterstitialAppKey(String appKey)
    {
        this.interstitialAppKey = appKey;
        
    }

    @Override
    public String getProviderBannerAppId()
    {
        return this.bannerAppId;
    }

    @Override
    public String getProviderBannerAppKey() 
    {
        return this.bannerAppKey;
    }

    @Override
    public void setProviderBannerAppId(String appId) 
    {
        this.bannerAppId = appId;
    }

    @Override
    public void setProviderBannerAppKey(String appKey) 
    {
        this.bannerAppKey = appKey;
    }

    @Override
    public String getProviderRewardedAppId() 
    {
        return this.rewardedAppId;
    }

    @Override
    public String getProviderRewardedAppKey() 
    {
        return this.rewardedAppKey;
    }

    @Override
    public void setProviderRewardedAppId(String appId) 
    {
        this.rewardedAppId = appId;
    }

    @Override
    public void setProviderRewardedAppKey(String appKey) 
    {
        this.rewardedAppKey = appKey;
    }
    
	/**
	 * The native id and key work like the other pairs: each getter returns whatever its native
	 * setter stored last, or null if that setter never ran.
	 */
	public String getProviderNativeAppId()
	{
		return this.nativeAppId;
	}

	public String getProviderNativeAppKey()
	{
		return this.nativeAppKey;
	}

	public void setProviderNativeAppId(String appId)
	{
		this.nativeAppId = appId;
	}

	public void setProviderNativeAppKey(String appKey)
	{
		this.nativeAppKey = appKey;
	}
}
