/* Stand-in for a SecurityGuard component interface (see SecurityGuardManager); no member is called. */
package com.alibaba.wireless.security.open.securitybody;

public interface ISecurityBodyComponent {
}
