package com.lanratix.shouxinparent.data;

/**
 * Public fields with no accessors. ClientType, ScreenWidth and ScreenHeight read 0 when unset.
 */
public class ClientInfo {
	public int ClientType;// 客户端类型
    public String ClientNativeId;// 客户端本地设备的ID
    public String OSName;//客户端的操作系统类型
    public String OSVersion;//系统软件版本号
	public String VersionMajor;//主版本号
	public String VersionMin;//次版本号
	public String PlatformModel;//机型、品牌、浏览器型号等
	public String PlatformVendor;//平台的生产商
	public String networkType;//当前联网类型
	public int ScreenWidth;//设备逻辑屏幕尺寸宽
	public int ScreenHeight;//设备逻辑屏幕尺寸高
	public String device;//设备标识字符串
    public String language;//客户端的语言
}
