/* Stand-in for a SecurityGuard component interface (see SecurityGuardManager). */
package com.alibaba.wireless.security.open.middletier;

import com.alibaba.wireless.security.open.SecException;

import java.util.HashMap;

public interface IUnifiedSecurityComponent {
    void init(HashMap<String, Object> params) throws SecException;
}
