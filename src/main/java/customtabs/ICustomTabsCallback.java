package customtabs;

import android.os.IInterface;

/**
 * Binder interface of the callback that ICustomTabsService.attachCallback hands to the service.
 */
public interface ICustomTabsCallback extends IInterface {
}
