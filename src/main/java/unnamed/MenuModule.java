package unnamed;

import org.bushe.swing.event.annotation.EventSubscriber;

import com.dorratec.jetprof.domain.cmd.SaveReportCommand;

/**
 * Registers the handlers of the File and Help menus: save report, exit, the entered licence key
 * and the changelog.
 */
public final class MenuModule {
    // Held here because the bus keeps its subscribers weakly.
    private static SaveReportCommand saveReportCommand;
    private static ApplicationExiter exiter;
    private static MenuModule licenseHandler;

    private MenuModule() {
    }

    public static void init() {
        saveReportCommand = new SaveReportCommand();
        SubscriberRegistrar.register(saveReportCommand);
        exiter = new ApplicationExiter();
        SubscriberRegistrar.register(exiter);
        licenseHandler = new MenuModule();
        SubscriberRegistrar.register(licenseHandler);
        ChangelogDialog.getInstance();
    }

    /** A new key was stored: the program ends so that the next start reads it. */
    @EventSubscriber
    public void onLicenseEntered(EnterLicenseRequest event) {
        LicenseManager.shutdown();
    }
}
