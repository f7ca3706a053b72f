package com.quatetia.adtd.adtlab;

/**
 * This class acts as the binder trigger for the data binding library.
 */
public class DataBindingTriggerClass {
}
