/*
 * Stand-in for JPush's TagAliasCallback: a plain stand-in of the push service's callback,
 * written for this project.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    /** @param code 0 when the alias (and tags) were set */
    void gotResult(int code, String alias, Set<String> tags);
}
