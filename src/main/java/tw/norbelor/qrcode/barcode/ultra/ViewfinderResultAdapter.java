/*
 * Implements s_2 by passing each r_2 point received through a on to the wrapped ViewfinderView's
 * addResultPoint.
 */
package tw.norbelor.qrcode.barcode.ultra;

import U1.r_2;
import U1.s_2;

final class ViewfinderResultAdapter implements s_2 {
    private final ViewfinderView viewfinderView;

    ViewfinderResultAdapter(ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    @Override
    public void a(r_2 point) {
        viewfinderView.addResultPoint(point);
    }
}
