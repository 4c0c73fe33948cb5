package factorydefaults;

import com.belsatro.sdk.activity.content.factory.BelsatroContestFactory;

/**
 * Default bodies of BelsatroContestFactory.
 */
public final class ContestFactoryDefaults {

    private ContestFactoryDefaults() {
    }

    /**
     * No custom vote button: null leaves the SDK's own button.
     */
    public static BelsatroContestFactory.VoteButtonModel getCustomModel(BelsatroContestFactory self, String modelUid) {
        return null;
    }
}
