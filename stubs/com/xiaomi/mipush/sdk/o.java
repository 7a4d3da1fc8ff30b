/*
 * Stand-in for the Xiaomi push client's command message: the result of a command such as
 * "register", with its arguments.
 */
package com.xiaomi.mipush.sdk;

import java.util.List;

public class o {
    private final String command;
    private final List<String> arguments;

    public o(String command, List<String> arguments) {
        this.command = command;
        this.arguments = arguments;
    }

    @Override
    public String toString() {
        return "command={" + command + "}, arguments=" + arguments;
    }
}
