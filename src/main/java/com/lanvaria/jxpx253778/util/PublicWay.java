/*
 * Keeps one app-wide, publicly mutable list of Activity objects.
 */
package com.lanvaria.jxpx253778.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {

    public static List<Activity> activityList = new ArrayList<Activity>();

}
