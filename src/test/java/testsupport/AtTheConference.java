package testsupport;

import java.util.TimeZone;

import org.junit.rules.ExternalResource;

/** Dates show in the device's zone: the device is where the conference is (the plist's zone). */
public final class AtTheConference extends ExternalResource {
    /**
     * Taken when the rule is made, so other tests get the host's zone back.
     */
    private final TimeZone hostZone = TimeZone.getDefault();

    @Override
    protected void before() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
    }

    @Override
    protected void after() {
        TimeZone.setDefault(hostZone);
    }
}
