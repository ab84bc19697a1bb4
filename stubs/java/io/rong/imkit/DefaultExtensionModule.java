// Stand-in for the RongCloud IM SDK's DefaultExtensionModule: the module registered by default.
package io.rong.imkit;

public class DefaultExtensionModule implements IExtensionModule {
}
