/*
 * Displays one DepartmentStatistics row: it formats the text fields, shows "-" for values that are
 * NaN, and sizes four horizontal bar views by layout weight against the largest sales percent in
 * the whole list. setItemData stores the item and the maximum and then runs fillValues, which
 * writes the texts, resets the bars and sets them for a target either missed or met. toggleDetails
 * shows or hides the key-figures section. Besides the call from fillValues, it runs on clicks on
 * the base view, which the view injector wires up.
 */
package com.galsarix.payday.ui.adapters.statistics;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galsarix.payday.model.statistics.DepartmentStatistics;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class StatisticsViewHolder extends RecyclerView.ViewHolder {
    
    TextView basketSize;
    TextView department;
    TextView upt;
    TextView hitRate;
    TextView departmentCode;
    TextView revenue;
    TextView revenueIndex;
    TextView target;
    TextView currentPercentage;
    
    View barMissing;
    View barOverTarget;
    View barPadding;
    View barTotalSales;
    
    LinearLayout expandArrow;
    LinearLayout collapseArrow;
    LinearLayout keyFigures;
    
    /**
     * A % suffix makes DecimalFormat multiply by 100, so 0.853 prints as "85.3 %".
     */
    DecimalFormat percentFormat = new DecimalFormat("#.# %");
    DecimalFormat noDecimalsRound = new DecimalFormat("#");
    DecimalFormat oneDecimalsRound = new DecimalFormat("#.#");
    DecimalFormat twoDecimalsRound = new DecimalFormat("#.##");
    
    private DepartmentStatistics itemData;
    private Float maximumTotalSalesPercent = 0f;
    /**
     * Dividing the maximum by this value adds 10% of headroom to the bar scale.
     */
    private Float percentPadding = 10f;
    private boolean detailsOpened = false;
    
    public StatisticsViewHolder(View itemView) {
        super(itemView);
        ButterKnife.inject(this, itemView);

        // Grouping by three turns 12345 into "12,345", using the separator of the default locale.
        noDecimalsRound.setGroupingSize(3);
        noDecimalsRound.setGroupingUsed(true);
        
        oneDecimalsRound.setGroupingSize(3);
        oneDecimalsRound.setGroupingUsed(true);

        twoDecimalsRound.setGroupingSize(3);
        twoDecimalsRound.setGroupingUsed(true);
        // CEILING rounds up at the second decimal, so 1.231 shows as "1.24".
        twoDecimalsRound.setRoundingMode(RoundingMode.CEILING);
    }

    public void setItemData(DepartmentStatistics itemData, Float maximumTotalSalesPercent) {
        this.itemData = itemData;
        this.maximumTotalSalesPercent = maximumTotalSalesPercent;
        fillValues();
    }

    private void fillValues() {
        department.setText(itemData.getDepartment().getDescription());
        departmentCode.setText(itemData.getDepartment().getDepartmentCode());
        upt.setText(twoDecimalsRound.format(itemData.getUpt()));

        displayHitRate();

        revenue.setText(noDecimalsRound.format(itemData.getTotalSales()));

        displayRevenueIndex();

        target.setText(noDecimalsRound.format(itemData.getTotalTarget()));
            
        displayBasketSize();
        
        displayCurrentSales();

        // Resetting all four bars first means a reused row keeps no widths from the department it
        // showed before.
        setBarsToZero();
        
        // Sales percent is on a 0 to 100 scale, with 100 meaning target met; a missing (NaN)
        // percent leaves the bars at zero.
        if (itemData.getSalesPercent() < 100) {
            displayTargetNotReached();
        } else if (!itemData.getSalesPercent().isNaN()) {
            displayTargetReached();
        }

        // A recycled row starts collapsed, whichever department it showed before.
        if (detailsOpened) {
            toggleDetails();
        }
    }

    private void displayRevenueIndex() {
        if (!itemData.getRevenueIndex().isNaN()) {
            // The revenue index is a fraction shown as a number scaled by 100, so 0.953 prints as
            // "95.3".
            revenueIndex.setText(oneDecimalsRound.format(itemData.getRevenueIndex() * 100));
        } else {
            revenueIndex.setText(getMissingValueString());
        }
    }

    private void displayCurrentSales() {
        if (!itemData.getSalesPercent().isNaN()) {
            // Sales percent is on a 0 to 100 scale and percentFormat multiplies by 100 again, so
            // it is divided first: 85.3 becomes 0.853, then "85.3 %".
            currentPercentage.setText(percentFormat.format(itemData.getSalesPercent() / 100));
        } else {
            currentPercentage.setText(getMissingValueString());
        }
    }

    private void displayHitRate() {
        if (!itemData.getHitRate().isNaN()) {
            // The hit rate is already a fraction, so it is passed to percentFormat unscaled.
            hitRate.setText(percentFormat.format(itemData.getHitRate()));
        } else {
            hitRate.setText(getMissingValueString());
        }
    }

    private void displayBasketSize() {
        if (!itemData.getBasketSize().isNaN()) {
            basketSize.setText(oneDecimalsRound.format(itemData.getBasketSize()));
        } else {
            basketSize.setText(getMissingValueString());
        }
    }

    private void setBarsToZero() {
        changeViewWeightWithPadding(barOverTarget, 0f);
        changeViewWeightWithPadding(barTotalSales, 0f);
        changeViewWeightWithPadding(barMissing, 0f);
        changeViewWeightWithPadding(barPadding, 0f);
    }

    private void displayTargetReached() {
        // The part above target goes in its own bar, so 130 gives a full bar of 100 plus an
        // over-target bar of 30.
        float overTarget = itemData.getSalesPercent() - 100;

        changeViewWeightWithPadding(barMissing, 0f);
        changeViewWeightWithPadding(barTotalSales, 100f);
        changeViewWeightWithPadding(barOverTarget, overTarget);
        changeViewWeightWithPadding(barPadding, 0f);
    }

    private void displayTargetNotReached() {
        float salesPercent = itemData.getSalesPercent();

        changeViewWeightWithPadding(barOverTarget, 0f);
        changeViewWeightWithPadding(barTotalSales, salesPercent);
        // The missing bar fills the gap up to target, so 60 gives a sales bar of 60 and a missing
        // bar of 40.
        changeViewWeightWithPadding(barMissing, 100 - salesPercent);
        changeViewWeightWithPadding(barPadding, 0f);
    }

    private void changeViewWeightWithPadding(View view, float weight) {
        // Weights are divided by the maximum plus a tenth of it: with a maximum of 150 the divisor
        // is 150 + 15 = 165, and a bar of 100 gets a weight of about 0.606.
        float percentWithPadding = (maximumTotalSalesPercent + maximumTotalSalesPercent / percentPadding);
        float finalWeight = weight / percentWithPadding;
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, finalWeight);
        view.setLayoutParams(params);
    }
    
    public void toggleDetails() {
        if (detailsOpened) {
            hideDetails();
        } else {
            showDetails();
        }
        // The flag flips after the views change, so it records the state they now show.
        detailsOpened = !detailsOpened;
    }

    private void showDetails() {
        expandArrow.setVisibility(View.GONE);
        collapseArrow.setVisibility(View.VISIBLE);
        keyFigures.setVisibility(View.VISIBLE);
        // Alpha is set to 0 before the animation so the section fades in from transparent each
        // time it opens.
        keyFigures.setAlpha(0f);
        keyFigures.animate().alpha(1f);
    }

    private void hideDetails() {
        expandArrow.setVisibility(View.VISIBLE);
        collapseArrow.setVisibility(View.GONE);
        keyFigures.setVisibility(View.GONE);
        keyFigures.setAlpha(1f);
        keyFigures.animate().alpha(0f);
    }

    /**
     * Every NaN statistic is shown with this same placeholder.
     */
    public String getMissingValueString() {
        return "-";
    }
}
