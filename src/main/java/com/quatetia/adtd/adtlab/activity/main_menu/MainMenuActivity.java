package com.quatetia.adtd.adtlab.activity.main_menu;

/**
 * Concrete main menu screen. All behaviour comes from MainMenuParentActivity.
 */
public class MainMenuActivity extends MainMenuParentActivity {}
