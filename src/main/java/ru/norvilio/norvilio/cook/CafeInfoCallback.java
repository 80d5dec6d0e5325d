/*
 * Receives the cafe reference data requested from the server and hands it on to the activity. On a
 * successful response it marks the server active, copies each section of the received Cafe into
 * the activity's existing cafeInfo and starts the SaveCafeInfo task to store it. On an error
 * status or a transport failure it marks the server inactive, shows a toast, closes the wait
 * dialog and sets ChanalFree back to true.
 */
package ru.norvilio.norvilio.cook;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class CafeInfoCallback implements Callback<Cafe> {

    final MainActivity activity;

    CafeInfoCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<Cafe> call, Response<Cafe> response) {
        // успех
        if (response.isSuccessful()) {
            activity.setActivServer(true);
            // записываем основную информацию в cafeinfo
            Cafe temp = response.body();
            // Fields are set one by one on the same cafeInfo object, so code already holding that
            // object sees the new values; the wait dialog and ChanalFree are not touched on this
            // path.
            activity.cafeInfo.setSklad(temp.getSklad());
            activity.cafeInfo.setCafename(temp.getCafename());
            activity.cafeInfo.setEquipments(temp.getEquipments());
            activity.cafeInfo.setPersonals(temp.getPersonals());
            activity.cafeInfo.setCafeMenus(temp.getCafeMenus());
            activity.cafeInfo.setProducts(temp.getProducts());
            activity.cafeInfo.setTechcards(temp.getTechcards());
            activity.cafeInfo.setIngredients(temp.getIngredients());
            activity.cafeInfo.setProdsklads(temp.getProdsklads());
            activity.cafeInfo.setRemakeObjekts(temp.getRemakeObjekts());
            activity.cafeInfo.setRemakeObjektItems(temp.getRemakeObjektItems());
            activity.cafeInfo.setSklads(temp.getSklads());
            activity.cafeInfo.setNmake(temp.getNmake());
            activity.cafeInfo.setTicket(temp.getTicket());
            activity.cafeInfo.setScheck(temp.getScheck());
            activity.cafeInfo.setOrdlist(temp.getOrdlist());
            // сохраняем в базу данных
            activity.new SaveCafeInfo().execute();
        }
        else {
            activity.setActivServer(false);
            activity.showToast("ошибка загрузки");
            activity.closeAlertWait();
            activity.ChanalFree = true;
        }
    }

    @Override
    public void onFailure(Call<Cafe> call, Throwable t) {
        activity.setActivServer(false);
        activity.showToast("ошибка связи");
        activity.closeAlertWait();
        activity.ChanalFree = true;
    }
}
