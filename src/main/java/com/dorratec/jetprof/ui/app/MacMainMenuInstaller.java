/*
 * Hooks the desktop quit and about actions. Quit goes ahead only when ApplicationExiter.tryExit
 * returns true and is cancelled otherwise. About is passed to the given listener as an ActionEvent
 * with id 0 and an empty command.
 */
package com.dorratec.jetprof.ui.app;

import java.awt.Desktop;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitResponse;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import unnamed.ApplicationExiter;
import unnamed.ExposedMarker;

@ExposedMarker
public class MacMainMenuInstaller {

    public MacMainMenuInstaller() { }

    public static void install(ActionListener l) {
        Desktop.getDesktop().setQuitHandler((QuitEvent e, QuitResponse qr) -> {
            if (!ApplicationExiter.tryExit()) {
                qr.cancelQuit();
            } else {
                qr.performQuit();
            }
        });
        Desktop.getDesktop().setAboutHandler(aboutEvent -> {
            String command = "";
            l.actionPerformed(new ActionEvent(aboutEvent.getSource(), 0, command));
        });
    }
}
