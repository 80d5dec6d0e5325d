/*
 * Handles the server's answer on whether reference data needs updating. Every path closes the wait
 * dialog and sets ChanalFree to true. A successful answer whose upd value is "True" starts
 * updateBase. Any other answer, an error status or a failed call opens the category fragment if
 * the current shift is open, and the shift fragment otherwise. Only successful answers mark the
 * server active.
 */
package ru.norvilio.norvilio.cook;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class UpdateCheckCallback implements Callback<Answer> {

    final MainActivity activity;

    UpdateCheckCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<Answer> call, Response<Answer> response) {
        // успех
        if ((response.body() != null) && response.isSuccessful()) {
            activity.setActivServer(true);
            activity.closeAlertWait();
            // Если обновление есть ...

            if (response.body().getUpd().equals("True")) {
                // Начинаем обновление справочников
                activity.ChanalFree = true;
                activity.updateBase();
            }
            // если обновлений нет - переходим во фрагмент смены (если смена закрыта) или во фрагмент категорий (если открыта)
            else {
                activity.ChanalFree = true;
                if (Smena.smenaIsOpen(activity.numerator.getSmena(), activity.context)){
                    activity.openFragmentCategory();
                }
                else {
                    activity.openFragmentSmena();
                }
            }
        }
        // ошибка обработки данных
        else {
            activity.setActivServer(false);
            activity.showToast("ошибка проверки обновлений");
            activity.closeAlertWait();
            activity.ChanalFree = true;
            if (Smena.smenaIsOpen(activity.numerator.getSmena(), activity.context)){
                activity.openFragmentCategory();
            }
            else {
                activity.openFragmentSmena();
            }
        }
    }

    @Override
    public void onFailure(Call<Answer> call, Throwable t) {
        activity.setActivServer(false);
        activity.showToast("ошибка связи");
        activity.closeAlertWait();
        activity.ChanalFree = true;
        if (Smena.smenaIsOpen(activity.numerator.getSmena(), activity.context)){
            activity.openFragmentCategory();
        }
        else {
            activity.openFragmentSmena();
        }
    }
}
