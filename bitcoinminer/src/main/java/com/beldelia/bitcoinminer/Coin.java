/*
 * Carries one coin's ticker values, prices and percentages included, as the exact strings the JSON
 * gave, with no parsing or rounding; ListCoinAdapter reads the name, symbol and USD price of each
 * coin for its row.
 */
package com.beldelia.bitcoinminer;

/**
 * One coin of the ticker's JSON array. Gson fills the fields by their JSON names.
 */
public class Coin {

    /**
     * Each field name is its JSON key, so renaming a field stops it being filled; a key absent
     * from the JSON leaves its field null.
     */
    private String name;
    private String symbol;
    private String price_usd;
    private String price_btc;
    private String market_cap_usd;
    private String available_supply;
    private String total_supply;
    private String max_supply;
    private String percent_change_1h;
    private String percent_change_24h;
    private String percent_change_7d;

    public String getName() {
        return name;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getPrice_usd() {
        return price_usd;
    }

    public String getPrice_btc() {
        return price_btc;
    }

    public String getMarket_cap_usd() {
        return market_cap_usd;
    }

    public String getAvailable_supply() {
        return available_supply;
    }

    public String getTotal_supply() {
        return total_supply;
    }

    public String getMax_supply() {
        return max_supply;
    }

    public String getPercent_change_1h() {
        return percent_change_1h;
    }

    public String getPercent_change_24h() {
        return percent_change_24h;
    }

    public String getPercent_change_7d() {
        return percent_change_7d;
    }
}
