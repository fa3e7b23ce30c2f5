/*
 * Keeps app-wide settings in one lazily created shared instance: lists of countries, regions,
 * frequencies and premium services, plus the default country, language, blog value and user pin.
 * The lookup methods walk these lists, so each list must be set before it is queried. A counter
 * lets screens record whether any of them is currently active.
 */
package com.calleren.configuration;

import com.calleren.model.pdi.Country;
import com.calleren.model.pdi.Frequency;
import com.calleren.model.pdi.PremiumService;
import com.calleren.model.pdi.Region;

import java.util.List;
import java.util.Locale;

public class ConfigurationValues {

    /**
     * Built on the first getInstance call and kept for the life of the process.
     */
    private static ConfigurationValues instance = null;
    private List<Country> countries;
    private List<Region> regions;
    private List<Frequency> frequencies;
    private List<PremiumService> premiumServices;
    private int activitiesUp = 0;
    private int defaultCountry;
    /**
     * Static, but assigned in the constructor, so it is set when the single instance is built.
     */
    private static String defaultLanguage;
    private String blog;
    /**
     * A value of -1 means no pin is known yet. The favourites screen requests a pin whenever this
     * is below zero.
     */
    private int userPin;

    private ConfigurationValues() {
        defaultLanguage = Locale.getDefault().getLanguage();
        // Falls back to "en" when the locale reports no language.
        if (defaultLanguage==null || defaultLanguage.equals(""))
            defaultLanguage = "en";
        defaultCountry = 1;
        userPin = -1;
    }

    /**
     * Synchronized so that two threads calling at once cannot build two instances.
     */
    public static synchronized ConfigurationValues getInstance() {
        if(instance == null) {
            instance = new ConfigurationValues();
        }
        return instance;
    }

    public List<Country> getCountries() {
        return countries;
    }

    /**
     * Returns the description of the first country with the given id. It returns an empty string
     * when nothing matches or the list is unset.
     */
    public String getCountryNameById(int id) {
        String toReturn = "";

        try {
            for (Country c : countries){
                if (c.getId() == id) {
                    toReturn = c.getDescription();
                    break;
                }
            }
        } catch (NullPointerException e) {
            return toReturn;
        }

        return toReturn;
    }

    /**
     * Returns the list index of the matching country, or the id itself when nothing matches or the
     * list is unset. With ids [3, 7, 9], id 7 gives 1 and id 5 gives 5.
     */
    public int getCountryPositionById(int id) {
        int position = id;

        try {
            int auxPosition = 0;
            for (Country c : countries){
                if (c.getId() == id) {
                    position = auxPosition;
                    break;
                }
                auxPosition++;
            }
        } catch (NullPointerException e) {
            return position;
        }

        return position;
    }

    public synchronized void setCountries(List<Country> countries) {
        this.countries = countries;
    }

    public int getDefaultCountry() {
        return defaultCountry;
    }

    /**
     * Picks the country whose code equals the locale's country. The loop does not stop early, so
     * the last match wins, and 1 is kept when none matches. Countries must already be set.
     */
    public void setDefaultCountry() {
        String countryCode = Locale.getDefault().getCountry();
        int defaultCountry = 1;
        for (Country c : countries) {
            if (countryCode.equals(c.getCode())) {
                defaultCountry = c.getId();
            }
        }
        this.defaultCountry = defaultCountry;
    }

    public List<Region> getRegions() {
        return regions;
    }

    public void setRegions(List<Region> regions) {
        this.regions = regions;
    }

    public List<Frequency> getFrequencies() {
        return frequencies;
    }

    public void setFrequencies(List<Frequency> f) {
        this.frequencies = f;
    }

    public List<PremiumService> getPremiumServices() {
        return premiumServices;
    }

    public void setPremiumServices(List<PremiumService> premiumServices) {
        this.premiumServices = premiumServices;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public String getBlog() {
        return blog;
    }

    public void setBlog(String blog) {
        this.blog = blog;
    }

    public PremiumService getPremiumServiceBySku(String sku){
        for (PremiumService p : premiumServices){
            if (p.getSku().equals(sku))
                return p;
        }

        return null;
    }

    /**
     * Marks every service with this sku as active, not only the first one.
     */
    public void setPremiumServiceActiveBySku(String sku){
        for (PremiumService p : premiumServices){
            if (p.getSku().equals(sku))
                p.setActive(true);
        }
    }

    public int getUserPin() {
        return userPin;
    }

    public void setUserPin(int userPin) {
        this.userPin = userPin;
    }

    /**
     * True while the counter is non-zero, that is, while activeActivities has been called more
     * times than pauseActivities.
     */
    public Boolean isActiveActivities() {
        if (activitiesUp != 0)
            return true;
        else
            return false;
    }

    public void activeActivities() {
        activitiesUp++;
    }

    public void pauseActivities() {
        activitiesUp--;
    }
}
