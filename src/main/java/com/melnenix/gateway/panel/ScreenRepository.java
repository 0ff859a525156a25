/*
 * Keeps a set of screens and searches their components by bound device id or by component id,
 * scanning every screen on each call. It also keeps change state: update flags a component and its
 * screen, and sync clears the flags of a screen and all its components after they are sent.
 */
package com.melnenix.gateway.panel;

import com.melnenix.gateway.panel.nextion.ui.NextionScreen;
import com.melnenix.iotgateway.core.Device;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class ScreenRepository {

  private final Collection<Screen> screens;

  public ScreenRepository(Collection<? extends Screen> screens) {
    // Collecting into a set merges screens that are equal; the set has no defined order, so the
    // first-match lookups below depend on it.
    this.screens = screens.stream().collect(Collectors.toSet());
  }

  public List<Component> findAllComponentsByDevice(Device device) {
    List<Component> components = new ArrayList<>();

    screens.stream().forEach(screen -> {
      screen.getComponentList().forEach(component -> {
        if (component.hasSensorDevice()) {
          component.getSensorDevices().forEach(sensorDevice -> {
            if (sensorDevice.getId().equals(device.getId())) {
              // A component bound to the same device more than once is added once per matching
              // binding, so the list can hold duplicates.
              components.add(component);
            }
          });
        }
      });
    });

    return components;
  }

  public List<Component> findAllComponentsById(String id) {
    List<Component> components = new ArrayList<>();

    screens.stream().forEach(screen -> {
      screen.getComponentList().forEach(component -> {
        if (component.getId().equals(id)) {
          components.add(component);
        }
      });
    });

    return components;
  }

  public List<Screen> findAll() {
    return screens.stream().collect(Collectors.toList());
  }

  public Optional<Component> findFirstComponentByDevice(Device device) {
    return findAllComponentsByDevice(device).stream().findFirst();
  }

  public Optional<Component> findFirstComponentById(String id) {
    return findAllComponentsById(id).stream().findFirst();
  }

  public Optional<Screen> findById(String id) {
    return screens.stream().filter(screen -> screen.getId().equals(id)).findFirst();
  }

  public void update(Component component) {
    component.setChanged(true);
    component.getScreen().setChanged(true);
  }

  public boolean hasChanges(String id) {
    // When no screen has this id, the answer comes from a newly built NextionScreen rather than an
    // empty result or an exception.
    return findById(id).orElse(new NextionScreen()).hasChanges();
  }

  public void sync(Screen screen) {
    screen.getComponentList().forEach(component -> component.setChanged(false));
    screen.setChanged(false);
  }

}
