/*
 * A panel screen that is itself a component and owns an ordered list of child components. Setting
 * the children copies them into a new list and points each child back at this screen. activate and
 * passivate switch the active flag. getChanges gathers the children whose change flags are set,
 * while hasChanges reports only the screen's own flag.
 */
package com.melnenix.gateway.panel.nextion.ui;

import com.melnenix.gateway.panel.Component;
import com.melnenix.gateway.panel.Screen;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.NonNull;

public class NextionScreen extends NextionComponent implements Screen {
    private static final long serialVersionUID = 3050282362741806756L;
    boolean active;
    List<Component> componentList = new ArrayList<>();
    boolean mainScreen = false;
    String alias;

    @Override
    public List<Component> getComponentList() {
        return componentList;
    }

    public void setComponentList(@NonNull List<NextionComponent> componentList) {
        this.componentList = new ArrayList<>();
        componentList.forEach(nextionComponent -> this.componentList.add(nextionComponent));
        this.componentList.forEach(component -> component.setScreen(this));
    }

    @Override
    public void passivate() {
        this.active = false;
    }

    @Override
    public void activate() {
        this.active = true;
    }

    /**
     * Reflects only the screen's own flag; a changed child does not make this true.
     */
    @Override
    public boolean hasChanges() {
        return isUpdated();
    }

    @Override
    public List<Component> getChanges() {
        // Recomputed on each call, keeping list order; the children's flags are left set.
        return componentList.stream().filter(component -> component.hasChanges()).collect(Collectors.toList());
    }


    @Override
    public String toString() {
        return "NextionScreen{" +
                "active=" + active +
                ", componentList=" + componentList +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;
        NextionScreen that = (NextionScreen) o;
        // Adds the active flag and the children to the superclass fields; mainScreen and alias are
        // not compared.
        return isActive() == that.isActive() && Objects.equals(getComponentList(), that.getComponentList());
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), isActive(), getComponentList());
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public boolean isMainScreen() {
        return mainScreen;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setMainScreen(boolean mainScreen) {
        this.mainScreen = mainScreen;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
