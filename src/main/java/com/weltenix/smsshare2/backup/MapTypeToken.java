/*
 * Captures the generic type Map<String, ArrayList> so Gson can deserialize JSON into it.
 */
package com.weltenix.smsshare2.backup;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;

class MapTypeToken extends TypeToken<Map<String, ArrayList>> {}
