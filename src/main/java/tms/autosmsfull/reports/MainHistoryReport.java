/*
 * Builds the history report screen as three tabs, each hosting one list activity started from its
 * own Intent. The tabs are schedules (AdapterMisscall), timers (AdapterSentSMS) and keyword
 * responses (AdapterReceivedSMS). They are added in that order, so selecting index 0 at the end
 * opens the schedule list.
 */
package tms.autosmsfull.reports;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import tms.autosmsfull.R;

public class MainHistoryReport extends TabActivity  {
    private static final String TIMER_TAB = "Timer";
    private static final String AUTO_RESPONSE_TAB = "Auto Response";
    private static final String SHCEDULE_TAB = "Schedules";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_history_report_layout);

        TabHost tabhost = getTabHost();
        tabhost.setup();
        TabHost.TabSpec tabMissCall = tabhost.newTabSpec("TabMissCall");
        tabMissCall.setIndicator(getResources().getString(R.string.strScheduleReport));
        // Tab content is a whole activity, so each list loads its own data in its own onCreate.
        tabMissCall.setContent(new Intent(this, AdapterMisscall.class));

        TabHost.TabSpec tabSMSSent = tabhost.newTabSpec("TabSmsSent");
        tabSMSSent.setIndicator(getResources().getString(R.string.strTimerReport));
        tabSMSSent.setContent(new Intent(this, AdapterSentSMS.class));

        TabHost.TabSpec tabSMSReceived = tabhost.newTabSpec("TabSmsReceived");
        tabSMSReceived.setIndicator(getResources().getString(R.string.strKewordReport));
        tabSMSReceived.setContent(new Intent(this, AdapterReceivedSMS.class));

        tabhost.addTab(tabMissCall);
        tabhost.addTab(tabSMSSent);
        tabhost.addTab(tabSMSReceived);
        // Index 0 is the first tab added, the schedule report.
        tabhost.setCurrentTab(0);
    }
}
