// Stand-in for the ad SDK's AdInfo: one ad's times, image and link.
package adsdk.data;

public class AdInfo {
    public String startTime;
    public String endTime;
    public String imageUrl;
    public String linkUrl;
}
