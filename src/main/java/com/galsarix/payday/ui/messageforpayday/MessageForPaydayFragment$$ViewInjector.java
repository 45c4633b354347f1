/*
 * Binds the views of the payday message layout into a MessageForPaydayFragment and connects its
 * two spinners to the fragment's selection handlers. inject looks up each view by id in source,
 * casts it to the widget type of the matching field, and assigns it. reset nulls every field that
 * inject assigned. inject has to run after the layout exists and before the fragment reads any of
 * these fields, because they stay null until then.
 */
package com.galsarix.payday.ui.messageforpayday;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galsarix.payday.R;

public class MessageForPaydayFragment$$ViewInjector {
  /**
   * source is whatever root the given finder searches. target is final so the anonymous listeners
   * below can call back into it.
   */
  public static void inject(ButterKnife.Finder finder, final MessageForPaydayFragment target, Object source) {
    View view;
    // findRequiredView fails with an exception if the id is missing from the layout. The quoted
    // text names the field and handler, so the error points at the binding that broke.
    view = finder.findRequiredView(source, R.id.type, "field 'typeSpinner' and method 'onTypeItemSelected'");
    target.typeSpinner = (Spinner) view;
    ((AdapterView<?>) view).setOnItemSelectedListener(
        new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(
              AdapterView<?> parent,
              View view,
              int position,
              long id) {
            // Only the position is passed on. The fragment maps it back to an adapter item, so
            // positions must match the adapter's item order.
            target.onTypeItemSelected(position);
          }
          // Clearing the selection does nothing, so the fragment keeps whatever type it last
          // recorded.
          @Override
          public void onNothingSelected(
              AdapterView<?> parent) {
          }
        });
    view = finder.findRequiredView(source, R.id.effect_from, "field 'effectFromView'");
    target.effectFromView = (TextView) view;
    view = finder.findRequiredView(source, R.id.current_rate, "field 'currentRate'");
    target.currentRate = (EditText) view;
    view = finder.findRequiredView(source, R.id.new_rate, "field 'newRate'");
    target.newRate = (EditText) view;
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = (EditText) view;
    view = finder.findRequiredView(source, R.id.last_day_with_pay, "field 'lastDayWithPayView'");
    target.lastDayWithPayView = (TextView) view;
    view = finder.findRequiredView(source, R.id.case_spinner, "field 'caseSpinner' and method 'onCaseItemSelected'");
    target.caseSpinner = (Spinner) view;
    ((AdapterView<?>) view).setOnItemSelectedListener(
        new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(
              AdapterView<?> parent,
              View view,
              int position,
              long id) {
            // This forwards only the position, as the type spinner does. The fragment stores the
            // case item found at that position.
            target.onCaseItemSelected(position);
          }
          @Override
          public void onNothingSelected(
              AdapterView<?> parent) {
          }
        });
    view = finder.findRequiredView(source, R.id.salary_regulation_letter, "field 'salaryRegulationLetter'");
    target.salaryRegulationLetter = (CheckBox) view;
    // The row containers are bound so the fragment can change the visibility of whole rows rather
    // than single widgets.
    view = finder.findRequiredView(source, R.id.type_row, "field 'typeRow'");
    target.typeRow = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.effect_from_row, "field 'effectFromRow'");
    target.effectFromRow = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.current_rate_row, "field 'currentRateRow'");
    target.currentRateRow = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.new_rate_row, "field 'newRateRow'");
    target.newRateRow = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.salary_regulation_letter_row, "field 'salaryRegulationLetterRow'");
    target.salaryRegulationLetterRow = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.description_row, "field 'descriptionRow'");
    target.descriptionRow = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.last_day_with_pay_row, "field 'lastDayWithPayRow'");
    target.lastDayWithPayRow = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.case_row, "field 'caseRow'");
    target.caseRow = (LinearLayout) view;
  }

  /**
   * Nulls every field that inject set, so the fragment no longer holds references to a discarded
   * view hierarchy. The spinner listeners are not touched and stay attached to the spinners
   * themselves.
   */
  public static void reset(MessageForPaydayFragment target) {
    target.typeSpinner = null;
    target.effectFromView = null;
    target.currentRate = null;
    target.newRate = null;
    target.description = null;
    target.lastDayWithPayView = null;
    target.caseSpinner = null;
    target.salaryRegulationLetter = null;
    target.typeRow = null;
    target.effectFromRow = null;
    target.currentRateRow = null;
    target.newRateRow = null;
    target.salaryRegulationLetterRow = null;
    target.descriptionRow = null;
    target.lastDayWithPayRow = null;
    target.caseRow = null;
  }
}
