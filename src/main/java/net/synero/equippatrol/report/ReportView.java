/*
 * Empty view contract for the report screen that adds nothing to BaseView.
 */
package net.synero.equippatrol.report;

import net.synero.baselibrary.base.mvpbase.view.BaseView;

public interface ReportView extends BaseView {
}
