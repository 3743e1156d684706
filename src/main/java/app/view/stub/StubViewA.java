/*
 * Final subclass of ViewBase that adds no members or behavior.
 */
package app.view.stub;

import app.view.ViewBase;

public final class StubViewA extends ViewBase {
}
