/*
 * Wraps the page's JSON configuration and reads every value on demand through the opt getters, so
 * absent keys give 0, false or "" instead of throwing. Only the items array is parsed up front,
 * into SubscribeItem wrappers built in array order.
 */
package com.cs.bd.subscribe.client.config;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The subscription page's content and behaviour, read from its JSON configuration. Missing texts
 * read as "" and a JSON null as "null", which the page treats as empty.
 */
public class ProductConfig {
    private final JSONObject json;
    private final List<SubscribeItem> subscribeItems = new ArrayList<>();

    public ProductConfig(JSONObject json) {
        this.json = json;
        JSONArray items = json.optJSONArray("items");
        // A missing or non-array items value leaves the list empty.
        for (int i = 0; items != null && i < items.length(); i++) {
            subscribeItems.add(new SubscribeItem(items.optJSONObject(i)));
        }
    }

    /** 1: the confirm button shakes. */
    public int getDefaultButtonEffect() {
        return json.optInt("button_effect");
    }

    /** The price rows' items, in the order the page binds them (the page reorders this list). */
    public List<SubscribeItem> getSubscribeItems() {
        // Returns the live list, not a copy, so the page's reordering changes what later callers
        // see.
        return subscribeItems;
    }

    public String getBanner() {
        return json.optString("banner");
    }

    /** 2 right after the delay, 3 right, 4 or 6 left, 5 bottom text. */
    public int getCloseButtonPosition() {
        // An absent key gives 0, which matches none of the positions listed above.
        return json.optInt("close_position");
    }

    /** In ms. */
    public long getCloseButtonDelay() {
        // An absent key gives 0, meaning no delay.
        return json.optLong("close_delay");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getSubTitle() {
        return json.optString("subtitle");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public String getButtonConfirmText() {
        return json.optString("confirm");
    }

    public String getMoreText() {
        return json.optString("more");
    }

    /** The priceId of the row selected first; 0 for the first row. */
    public int getDefaultSelectPrice() {
        // optInt also parses numeric strings, so "2" and 2 both give 2.
        return json.optInt("default_price");
    }

    public boolean isIfHijackHomeKey() {
        // optBoolean accepts true or the string "true" in any case. Anything else, or a missing
        // key, gives false.
        return json.optBoolean("hijack_home");
    }

    public boolean isIfHijackReturnKey() {
        return json.optBoolean("hijack_return");
    }

    /**
     * A view over one element of items. Like the outer class, it reads its keys on every call.
     */
    public static class SubscribeItem {
        private final JSONObject json;

        SubscribeItem(JSONObject json) {
            this.json = json;
        }

        public int getPriceId() {
            return json.optInt("price_id");
        }

        /** The store's SKU. */
        public String getSubscribeId() {
            return json.optString("sku");
        }

        public String getItemTitle() {
            return json.optString("title");
        }

        public String getItemSubTitle() {
            return json.optString("subtitle");
        }

        public String getLabel() {
            return json.optString("label");
        }
    }
}
