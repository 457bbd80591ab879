// 我的收藏 (collected jobs): only opened by this app; its own code is outside this project.
package com.example.rockstone;

import android.app.Activity;

/**
 * Declares no members, so it runs with Activity's default lifecycle unchanged.
 */
public class CollectionJobActivity extends Activity {
}
