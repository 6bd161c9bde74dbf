/*
 * Returns the registrar's components in a new list, in the same order, replacing each one whose
 * i() is non-null with a copy made by t() whose factory calls the static helper c.
 */
package c3;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import t2.e_2;
import t2.j_2;

/** Wraps each named component so that its creation runs inside a trace. */
public class b_2 implements j_2 {

  /**
   * Calls the component's h().a(container) between c_2.b(name) and c_2.a(). The finally block runs
   * c_2.a() even when a throws, so the two calls always stay paired.
   */
  private static Object c(String name, t2.c_2 component, e_2 container) {
    try {
      c_2.b(name);
      return component.h().a(container);
    } finally {
      c_2.a();
    }
  }

  @Override
  public List a(ComponentRegistrar registrar) {
    // 名前のあるコンポーネントだけトレース付きに差し替える
    final List traced = new ArrayList<>();

    for (t2.c_2 component : (List<t2.c_2>) registrar.getComponents()) {
      String name = component.i();
      if (name != null) {
        // The loop variable is reassigned on the next line, so the lambda captures this unchanging
        // copy, which also keeps the capture effectively final.
        t2.c_2 original = component;
        component = component.t(container -> c(name, original, container));
      }
      // Components with a null i() are added unchanged, so the result has the registrar's size.
      traced.add(component);
    }

    return traced;
  }
}
