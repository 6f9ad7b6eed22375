/*
 * Chooses the rate names and VAT formulas from a registration timestamp. computeVat gets the tax
 * already included in a gross price.
 */
package cloud.beltetix.agent.tax;

import android.content.res.Resources;

import cloud.beltetix.agent.ArrayResources;

public class TaxCalculator {
  private static final Integer CUTOFF_TIMESTAMP = 1546290000;
  private String[] rateNames;
  private Boolean useOldRates;

  public TaxCalculator(Resources res, Long registration) {
    // Only values above 1 and below the cutoff minus one use the old set, so 0, 1 and the cutoff
    // itself use the current rates. A null registration throws when it is unboxed.
    if (registration > 1 && registration < CUTOFF_TIMESTAMP - 1) {
      rateNames = res.getStringArray(ArrayResources.oldNds);
      useOldRates = true;
    } else {
      rateNames = res.getStringArray(ArrayResources.nds);
      useOldRates = false;
    }
  }

  public Double computeVat(int vatRate, Double price) {
    Double vat = 0.0;
    if ( useOldRates ) {
      // rates before the cutoff: 18% and 10%
      switch (vatRate) {
        case 1:
        case 3:
          // For example, a price of 118.0 gives 18.0.
          vat = price * 18 / 118;
          break;
        case 2:
        case 4:
          vat = price * 10 / 110;
          break;
      }
    } else {
      switch (vatRate) {
        case 1:
        case 3:
          // For example, a price of 120.0 gives 20.0.
          vat = price * 20 / 120;
          break;
        case 2:
        case 4:
          vat = price * 10 / 110;
          break;
      }
    }
    return vat;
  }

  public String getRateName(int rate)
  {
    // An index outside the loaded array throws ArrayIndexOutOfBoundsException.
    return rateNames[rate];
  }
}
