// Stand-in for the RongCloud IM SDK's IExtensionModule: the type of an input-bar extension module.
package io.rong.imkit;

public interface IExtensionModule {
}
