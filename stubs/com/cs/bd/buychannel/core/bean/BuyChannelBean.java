// Stand-in for the maker's buy-channel SDK (com.cs.bd.buychannel): the channel bean.
package com.cs.bd.buychannel.core.bean;

public class BuyChannelBean {
    public String buyChannel = "organic";
    public int userType;
}
