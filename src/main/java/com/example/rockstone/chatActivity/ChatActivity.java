// 聊天 (chat; it needs an IM service that isn't here): only opened by this app; its own code is outside this project.
package com.example.rockstone.chatActivity;

import android.app.Activity;

/**
 * Declares no members; it inherits every lifecycle method from Activity unchanged.
 */
public class ChatActivity extends Activity {
}
