/*
 * Entry point that passes the command-line arguments straight to Main.start.
 */
package com.dorratec.jetprof.app;

import unnamed.Main;

public class Application {
    public static void main(String[] args) {
        Main.start(args);
    }
}
