package com.ralnoren.nitradoservermanager.app;

import android.support.annotation.Nullable;

import com.ralnoren.nitradoservermanager.common.analytics.AnalyticsService;
import com.ralnoren.nitradoservermanager.common.imageloading.ImageLoadingService;
import com.ralnoren.nitradoservermanager.common.menu.MenuService;
import com.ralnoren.nitradoservermanager.common.navigation.Navigator;
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiCache;
import com.ralnoren.nitradoservermanager.common.preferences.PreferencesService;
import com.ralnoren.nitradoservermanager.common.websocket.WebsocketService;

/**
 * The services one MainActivity hands to its screens and presenters.
 */
public interface AppContext {
    NitrapiCache getNitrapiCache();

    AnalyticsService getAnalyticsService();

    MenuService getMenuService();

    Navigator getNavigator();

    PreferencesService getPreferencesService();

    ImageLoadingService getImageLoadingService();

    WebsocketService getWebsocketService();

    boolean isDemoMode();

    /**
     * Replaces the API data with fixed demo data until the activity ends.
     */
    void activateDemoMode();

    /**
     * Token that allows changes to the user's account, kept only while the activity lives.
     */
    @Nullable
    String getUserUpdateToken();

    void setUserUpdateToken(@Nullable String userUpdateToken);
}
