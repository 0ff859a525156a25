/*
 * A component that holds other components, with an alias and an active flag switched on page
 * changes.
 */
package com.melnenix.gateway.panel;

import java.util.List;

public interface Screen extends Component {
    List<Component> getComponentList();
    List<Component> getChanges();
    String getAlias();
    boolean isMainScreen();
    void passivate();
    void activate();
    boolean isActive();
}
