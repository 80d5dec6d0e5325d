/*
 * A fragment that shows the current shift and its cook, and lets the user open or close the shift,
 * print reports and send commands to the host activity. onCreate loads the shift, the current user
 * and the shift's cook from SQLite, using the shift number and person id held in
 * MainActivity.numerator. Opening a shift saves a new record and advances the numerator. It then
 * fetches the plan through Retrofit, and SaveReciveInfo replaces the local tables in the
 * background before printing the expiry list. Other actions reach the activity as plain strings
 * through OnFragmentInteractionListener.
 */
package ru.norvilio.norvilio.cook;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link SmenaFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class SmenaFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so sendMessage drops messages while the fragment is
     * detached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Application context taken in onCreate and used for all database, printer and Toast calls.
     */
    private Context context;
    private MainActivity mainActivity;

    private Button btSmena;
    private Button btPrint;
    private Button btQuery;
    private Button btSend;
    private TextView tvSmena;
    private TextView tvSmenaOpen;
    private TextView tvSmenaPovar;
    //локальные переменные
    private Smena smena;
    /**
     * The cook displayed and printed: the person stored on the shift, or the current user when the
     * shift has no person id.
     */
    private Personal povar;
    /**
     * The user whose id comes from the numerator; openSmena records this person as the new shift's
     * cook.
     */
    private Personal personal;
    private NorvilioApi norvilioApi;
    /**
     * Written in onResponse on the main thread, then read by SaveReciveInfo both in the background
     * and in onPostExecute.
     */
    private DataRecive dataRecive;

    public SmenaFragment() {
        // Required empty public constructor
    }

    /*
    * создаем
    * */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a MainActivity, because numerator, fab, the wait dialog and printing
        // are all reached through it.
        mainActivity=(MainActivity)getActivity();
        context=mainActivity.getApplicationContext();
        // When no row exists for the numerator's shift number, every field stays null, so
        // getIdpers is null and povar falls back to personal.
        smena = new Smena().getFromBase(mainActivity.numerator.getSmena(), context);
        personal=new Personal().getFromBase(mainActivity.numerator.getIdpers(),context);
        if (smena.getIdpers()!=null) {
            povar =new Personal().getFromBase(smena.getIdpers(), context);
        }
        else {
            povar=personal;
        }
        norvilioApi=Controller.getApi();
    }
    /*
        * сьздаем представление фрагмента
        * */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_smena, container, false);
        btSmena=v.findViewById(R.id.btSmenaOper);
        btPrint=v.findViewById(R.id.btPrint);
        btQuery=v.findViewById(R.id.btQuery);
        btSend=v.findViewById(R.id.btSend);
        tvSmena=v.findViewById(R.id.tvSmena);
        tvSmenaOpen=v.findViewById(R.id.tvSmenaOpen);
        tvSmenaPovar=v.findViewById(R.id.tvSmenaPovar);
        //обрабатываем нажатия кнопок
        makeView();
        // Uses the same rule as Smena.smenaIsOpen. For an open shift it stamps the close date,
        // saves it, refreshes the labels, prints the report and asks the host to reopen the menu
        // and clear the basket. A null or real close date starts a new shift instead.
        btSmena.setOnClickListener((view)->{
            if (smena.getCloseDate()!=null ) {
                if ((smena.getCloseDate().equals("0") )) {
                    smena.setCloseDate(DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
                    smena.saveToBase(context);
                    makeView();
                    // The report uses the numerator's shift number, which closing leaves
                    // unchanged, so it covers the shift just closed.
                    printSmena();
                    sendMessage("open menu");
                    sendMessage("clear basket");
                }
                else {
                    openSmena();
                }
            }
            else {
                openSmena();
            }
        });
        btPrint.setOnClickListener((view)->{
            printSmena();
        });
        // These two buttons only forward a command string; the host activity does the actual work.
        btQuery.setOnClickListener((view)->{
            sendMessage("send zakaz");
        });
        btSend.setOnClickListener((view)->{
            sendMessage("send to server");
        });
        // The floating button of the activity stays hidden while this screen is built.
        mainActivity.fab.hide();
        return v;
    }
    /*
    * заполение полей смены
    * */
    private void makeView(){
        tvSmena.setText("Смена: "+smena.getNumSmena());
        tvSmenaPovar.setText("повар: "+povar.getLastName()+" "+povar.getFirstName());
        if (smena.getCloseDate() != null) {
            if ((smena.getCloseDate().equals("0"))) {
                btSmena.setText("закрыть смену");
                tvSmenaOpen.setText("открыта: " + smena.getOpenDate());
            } else {
                btSmena.setText("открыть смену");
                tvSmenaOpen.setText("закрыта: " + smena.getCloseDate());
            }
        } else {
            btSmena.setText("открыть смену");
            tvSmenaOpen.setText("закрыта: " + smena.getCloseDate());
        }
    }
    /*
    * открытие смены
    * */
    private void openSmena(){
        smena=new Smena();
        smena.setIdpers(personal.getIdpers());
        smena.setOpenDate(DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
        smena.setCloseDate("0");
        smena.setNumSmena(mainActivity.numerator.getSmena()+1);
        smena.saveToBase(context);
        // Reloads povar in place with the opener's id so makeView shows the new cook; povar may be
        // the same object as personal.
        povar.getFromBase(smena.getIdpers(), context);
        makeView();
        mainActivity.numerator.setSmena(smena.getNumSmena());
        mainActivity.numerator.saveToBase(context);
        mainActivity.showAlertWait("открытие смены");
        // The plan loads asynchronously. The wait dialog opened above is closed by SaveReciveInfo
        // after saving, or on a refused answer, or by onFailure.
        norvilioApi.getPlan(CodeSend.getToken(context))
                .enqueue(new Callback<DataRecive>() {
                    @Override
                    public void onResponse(Call<DataRecive> call, Response<DataRecive> response) {
                        // Only a non-null, successful body is kept and passed to SaveReciveInfo.
                        if (response.body() != null) {
                            if (response.isSuccessful()) {
                                 dataRecive=response.body();
                                new SaveReciveInfo().execute();
                                }
                            }
                        else {
                            mainActivity.closeAlertWait();
                            Toast.makeText(context,"ошибка",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<DataRecive> call, Throwable t) {
                        mainActivity.closeAlertWait();
                        Toast.makeText(context,"ошибка",Toast.LENGTH_SHORT).show();
                    }
                });
        // Runs right after the request is queued, so the host gets "techcards" before any plan
        // answer is handled; Retrofit on Android delivers callbacks later on the main thread.
        sendMessage("techcards");

    }
    /*
    * печать отчета за смену
    * */
    public void printSmena(){
        // Builds the report only when a receipt printer address is stored. The header, cook and
        // drawn-product section are always printed. The write-off section and the four stock
        // sections appear only when their lists are non-empty. The finished command list is handed
        // to MainActivity.addPrinter.
        Printer printer=Printer.getReceiptPrinter(context);
        String fontSeparator="------------------------------------------------\n";
        if (printer.getAddress()!=null) {
            // Clears commands left from an earlier job before the header is added.
            printer.clearCommandList();
            printer.initPrinterPos();
            printer.setFont(0);
            printer.addText("Отчет за смену #" + mainActivity.numerator.getSmena().toString() + "\n", 17, "center");//заголовок сообщения
            printer.addText("Повар: " + povar.getLastName() + " " + povar.getFirstName() + "\n", 0, "center");
            printer.addText("Заборная карта\n", 16, "center");
            printer.addText(fontSeparator, 0, "center");
            printer.addText(" Наименование                        Количество \n", 0, "center");
            printer.addText(fontSeparator, 0, "center");
            // Lists the products recorded for the numerator's shift, looking up each product's
            // name by id.
            for (SmenaProduct smenaProduct: SmenaProduct.getFromBase(mainActivity.numerator.getSmena(), context)) {
                Product product=new Product().getFromBase(smenaProduct.getIdProduct(),context);
                String productName=product.getProd();
                Integer col=smenaProduct.getInCol();
                Integer lineWidth;
                // An empty padding from Printer.probelCheck at width 48 switches the padding width
                // to 96, twice the report width. The same choice is repeated in every section
                // below.
                if ((Printer.probelCheck(productName+col.toString(),48)).length()!=0){
                    lineWidth=48;
                }
                else {
                    lineWidth=96;
                }
                printer.addText(product.getProd() + Printer.probelCheck(product.getProd()+smenaProduct.getInCol().toString(),lineWidth) +
                        smenaProduct.getInCol().toString() + "\n", 0, "left");
            }
            printer.addText(fontSeparator, 0, "center");
            // The write-off list is read without a shift number, so it holds whatever write-offs
            // are stored locally.
            ArrayList<WriteOff> writeOffArrayList=WriteOff.getListFromBase(context);
            if (writeOffArrayList.size()>0) {
                printer.addText("Списание\n", 16, "center");
                printer.addText(fontSeparator, 0, "center");
                printer.addText(" Наименование                        Количество \n", 0, "center");
                printer.addText(fontSeparator, 0, "center");
                for (WriteOff writeOff : writeOffArrayList) {
                    Product product = new Product().getFromBase(writeOff.getIdprod(), context);
                    String productName = product.getProd();
                    Integer col = writeOff.getCol();
                    Integer lineWidth;
                    if ((Printer.probelCheck(productName + col.toString(), 48)).length() != 0) {
                        lineWidth = 48;
                    } else {
                        lineWidth = 96;
                    }
                    printer.addText(product.getProd() + Printer.probelCheck(product.getProd() +
                            writeOff.getCol().toString(),lineWidth ) + writeOff.getCol().toString()
                            + "\n", 0, "left");
                }
                printer.addText(fontSeparator, 0, "center");
            }

            // The stock sections add the unit after the quantity and skip products whose quantity
            // is zero or below. A section's headers still print when its list is non-empty but
            // every quantity is zero.
            ArrayList<Product> listTovar=Product.getListTovar(context);
            if (listTovar.size()>0) {
                printer.addText("Остатки готовой продукции\n", 16, "center");
                printer.addText(fontSeparator, 0, "center");
                printer.addText(" Наименование                        Количество \n", 0, "center");
                printer.addText(fontSeparator, 0, "center");
                for (Product product : listTovar) {
                    if (product.getCol_prod()>0) {
                        String productName = product.getProd();
                        Integer col = product.getCol_prod();
                        String unit = product.getUnit();
                        Integer lineWidth;
                        if ((Printer.probelCheck(productName + col.toString() + unit, 48)).length() != 0) {
                            lineWidth = 48;
                        } else {
                            lineWidth = 96;
                        }
                        printer.addText(product.getProd() + Printer.probelCheck(product.getProd() + product.getCol_prod().toString() + product.getUnit(), lineWidth) +
                                product.getCol_prod().toString() + product.getUnit() + "\n", 0, "left");
                    }
                }
                printer.addText(fontSeparator, 0, "center");
            }

            // Raw materials, materials and semi-finished goods follow exactly the finished-goods
            // layout, each from its own Product list.
            ArrayList<Product> listMaterial=Product.getListMaterial(context);
            if (listMaterial.size()>0) {
                printer.addText("Остатки сырья\n", 16, "center");
                printer.addText(fontSeparator, 0, "center");
                printer.addText(" Наименование                        Количество \n", 0, "center");
                printer.addText(fontSeparator, 0, "center");
                for (Product product : listMaterial) {
                    if (product.getCol_prod()>0) {
                        String productName = product.getProd();
                        Integer col = product.getCol_prod();
                        String unit = product.getUnit();
                        Integer lineWidth;
                        if ((Printer.probelCheck(productName + col.toString() + unit, 48)).length() != 0) {
                            lineWidth = 48;
                        } else {
                            lineWidth = 96;
                        }
                        printer.addText(product.getProd() + Printer.probelCheck(product.getProd() + product.getCol_prod().toString() + product.getUnit(), lineWidth) +
                                product.getCol_prod().toString() + product.getUnit() + "\n", 0, "left");
                    }
                }
                printer.addText(fontSeparator, 0, "center");
            }

            ArrayList<Product> listMaterial2=Product.getListMaterial2(context);
            if (listMaterial2.size()>0) {
                printer.addText("Остатки материалов\n", 16, "center");
                printer.addText(fontSeparator, 0, "center");
                printer.addText(" Наименование                        Количество \n", 0, "center");
                printer.addText(fontSeparator, 0, "center");
                for (Product product : listMaterial2) {
                    if (product.getCol_prod()>0) {
                        String productName = product.getProd();
                        Integer col = product.getCol_prod();
                        String unit = product.getUnit();
                        Integer lineWidth;
                        if ((Printer.probelCheck(productName + col.toString() + unit, 48)).length() != 0) {
                            lineWidth = 48;
                        } else {
                            lineWidth = 96;
                        }
                        printer.addText(product.getProd() + Printer.probelCheck(product.getProd() + product.getCol_prod().toString() + product.getUnit(), lineWidth) +
                                product.getCol_prod().toString() + product.getUnit() + "\n", 0, "left");
                    }
                }
                printer.addText(fontSeparator, 0, "center");
            }

            ArrayList<Product> listPolufab=Product.getListPolufab(context);
            if (listPolufab.size()>0) {
                printer.addText("Остатки полуфабрикатов\n", 16, "center");
                printer.addText(fontSeparator, 0, "center");
                printer.addText(" Наименование                        Количество \n", 0, "center");
                printer.addText(fontSeparator, 0, "center");
                for (Product product : listPolufab) {
                    if (product.getCol_prod()>0) {
                        String productName = product.getProd();
                        Integer col = product.getCol_prod();
                        String unit = product.getUnit();
                        Integer lineWidth;
                        if ((Printer.probelCheck(productName + col.toString() + unit, 48)).length() != 0) {
                            lineWidth = 48;
                        } else {
                            lineWidth = 96;
                        }
                        printer.addText(product.getProd() + Printer.probelCheck(product.getProd() + product.getCol_prod().toString() + product.getUnit(), lineWidth) +
                                product.getCol_prod().toString() + product.getUnit() + "\n", 0, "left");
                    }
                }
                printer.addText(fontSeparator, 0, "center");
            }

            // The cut is the last command, so it follows whichever sections were added.
            printer.addPrintCut();
            mainActivity.addPrinter(printer);
        }
    }

    /**
     * Prints a numbered list of expired items from EndDate.getEnddates, if a receipt printer
     * address is stored. Each line has a 41-column name field and a 7-column quantity field,
     * totalling 48.
     */
    public void createEndDate(){
        ArrayList<EndDate> endDates=EndDate.getEnddates(context);
        Printer printer=Printer.getReceiptPrinter(context);
        String fontSeparator="------------------------------------------------\n";
        if (printer.getAddress()!=null) {
            printer.initPrinterPos();
            printer.addText(fontSeparator, 0, "center");
            printer.addText("Просрочка\n", 17, "center");//заголовок сообщения
            printer.addText(fontSeparator, 0, "center");
            printer.addText(" Наименование                           Кол-во  \n", 0, "center");
            printer.addText(fontSeparator, 0, "center");
            for (int i = 0; i <endDates.size() ; i++) {
                EndDate endDate=endDates.get(i);
                Product product=new Product().getFromBase(endDate.getIdprod(),context);
                String textName=String.valueOf(i+1)+". "+product.getProd();
                String col=String.valueOf(endDate.getCol());
                Integer lineWidth=48;
                Integer colWidth=7;
                String namePadded;
                String line;
                // длинное название обрезается, короткое дополняется пробелами
                if (textName.length() > lineWidth-colWidth) {
                    namePadded=textName.substring(0, lineWidth-colWidth);
                } else {
                    namePadded=textName + Printer.probelCheck(textName, lineWidth-colWidth);
                }
                // The padding for width 7 goes before the quantity, so the number ends at the
                // right edge of the line.
                line=namePadded+Printer.probelCheck(col,colWidth)+ col;
                printer.addText(line+ "\n", 0, "left");
            }
            printer.addText(fontSeparator, 0, "center");
            printer.addPrintCut();
            mainActivity.addPrinter(printer);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    //интерфейс
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host does not implement the listener, so sendMessage never
        // needs a type check.
        if (context instanceof OnFragmentInteractionListener){
            mListener=(OnFragmentInteractionListener)context;
        }
        else {
            throw new RuntimeException(context.toString()+" должен реализовывать интерфейс " +
                    "OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener=null;
    }

    /**
     * The commands sent are "open menu", "clear basket", "send zakaz", "send to server" and
     * "techcards"; the host decides what each one does.
     */
    public void sendMessage(String str){
        if (mListener != null) {
            mListener.onFragmentInteraction(str);
        }
    }


    /*
    * в некоторой активности, содержащей фрагмент, должен быть реализован интерфейс
    * */
    public interface OnFragmentInteractionListener {
        /**
         * Receives each command string from sendMessage on the main thread.
         */
        void onFragmentInteraction(String str);
    }

    /**
     * Replaces the local plan data off the main thread, then finishes the shift-opening flow on
     * the main thread.
     */
    class SaveReciveInfo extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... voids) {
            // The five tables are emptied before the new plan is saved, so rows from the previous
            // shift do not remain beside the received data.
            MenuPlan.clearBase(context);
            ZakazList.clearBase(context);
            Make.clearBase(context);
            Remake.clearBase(context);
            SmenaProduct.clearBase(context);
            dataRecive.saveToBase(context);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs only after the background save has finished, and the wait dialog opened by
            // openSmena is closed here.
            createEndDate();
            mainActivity.closeAlertWait();
            Toast.makeText(context, "план загружен", Toast.LENGTH_SHORT).show();
            // Compares the stored code version with the version received in the plan. Because of
            // &&, the storage permission is checked only when the versions differ. In every other
            // case the orders are sent to the server.
            if (!CodeSend.getCode(context).getVer().equals(dataRecive.getVer())&&
                    mainActivity.isStoragePermissionGranted()){
                mainActivity.showUpdate();
            }
            else {
                mainActivity.sendToServerZakaz();
            }
        }
    }


}
