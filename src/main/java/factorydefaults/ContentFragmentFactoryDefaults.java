package factorydefaults;

import com.belsatro.sdk.activity.content.BelsatroContentFragment;
import com.belsatro.sdk.activity.content.factory.BelsatroContentFragmentFactory;

/**
 * Default bodies of BelsatroContentFragmentFactory.
 */
public final class ContentFragmentFactoryDefaults {

    private ContentFragmentFactoryDefaults() {
    }

    /**
     * No profile screen of the app's own: null leaves the SDK's.
     */
    public static BelsatroContentFragment makeProfileFragment(BelsatroContentFragmentFactory self) {
        return null;
    }
}
