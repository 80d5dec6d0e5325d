/*
 * Shows one tech card (a product's recipe) and records production of that product. onCreate loads
 * the card, its ingredients and the product by the card id, and makeView builds the list: a header
 * panel with photo, cooking time, output and minimum output, and the quantity the stock allows;
 * then one row per ingredient, where ingredients that are cards themselves expand into their own
 * rows. An on-screen keypad serves two purposes, chosen by activateKeyboard: rescaling the card to
 * an entered output or ingredient amount, or entering a quantity to make. Making goes through
 * makeProduct's shift and limit checks to makeProductAlways, which writes the record, adjusts
 * stock, prints and notifies the host activity. In batch mode, quantities are summed in colMake
 * and recorded as one make when the batch ends.
 */
package ru.norvilio.norvilio.cook;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Needs a host that is both MainActivity and OnFragmentInteractionListener: onCreate casts the
 * activity, and onAttach throws otherwise.
 */
public class TechcardFragment extends Fragment {

  private OnFragmentInteractionListener mListener;
  private static final String ARG_PARAM = "cardId";
  /**
   * 0 means no card, and onCreate then skips all database loads.
   */
  private Integer cardId;
  private Context context;
  private MainActivity mainActivity;
  private View view;
  private TextView tvTextMessage;
  private TextView tvCardText;
  private TextView etAmount;
  private TextView tvTime;
  private TextView tvPort;
  private TextView tvMinPort;
  private TextView tvCanMake;
  private Techcard techcard;
  private Product product;
  private ArrayList<Ingredient> ingredients;
  private LinearLayout linTechCard;
  private LinearLayout linKeyboard;
  private FrameLayout flKartaInfo;
  /**
   * Digits typed on the keypad so far; cleared on every enter and by activateKeyboard.
   */
  private String inputText;
  private String unit;
  /**
   * Largest output the current stock covers, the minimum over ingredients computed in makeView;
   * makeProduct compares requests against it.
   */
  private Integer canMake;
  /**
   * Lets the first ingredient with a positive amount seed canMake before later ingredients can
   * only lower it.
   */
  private Boolean isFirst;
  /**
   * Set by activateKeyboard; when true, enter on the keypad also runs makeProduct with the entered
   * number.
   */
  public Boolean isMaking;
  /**
   * Gross amount of the ingredient whose row opened the keypad; 0 means the entered number is the
   * card's output itself.
   */
  private Integer colIngredient;
  private static long pressed;
  // true - одиночное приготовление, false - режим приготовления партии продукции
  public Boolean OneMake;
  // количество приготовленных в серии
  public Integer colMake;

  private Button button0;
  private Button button1;
  private Button button2;
  private Button button3;
  private Button button4;
  private Button button5;
  private Button button6;
  private Button button7;
  private Button button8;
  private Button button9;
  private Button buttonDel;
  private Button buttonEnter;

  private ImageView ivPhoto;
  private View infoProd;
  private LayoutInflater ltInflater;

  /**
   * A null id is stored as 0, which onCreate treats as "no card".
   */
  public static TechcardFragment newInstance(Integer cardId) {
    TechcardFragment fragment = new TechcardFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_PARAM, cardId != null ? cardId : 0);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      cardId = getArguments().getInt(ARG_PARAM);
    } else {
      cardId = 0;
    }
    colMake = 0;
    mainActivity = (MainActivity) getActivity();
    context = mainActivity.getApplicationContext();
    // The second argument of getFromBase is the quantity that calculateCard later passes in; here
    // it is 0.
    if (cardId > 0) {
      techcard = new Techcard().getFromBase(cardId, 0, context);
      ingredients = techcard.getIngredients();
      product = new Product().getFromBase(techcard.getIdprod(), context);
    }
    OneMake = true;
    inputText = "";
    unit = "";
    colIngredient = 0;
    isMaking = false;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Inflate the layout for this fragment
    view = inflater.inflate(R.layout.fragment_techcard, container, false);
    tvCardText = view.findViewById(R.id.tvCardText);
    tvTextMessage = view.findViewById(R.id.tvTextMessage);
    etAmount = view.findViewById(R.id.etAmount);
    linTechCard = view.findViewById(R.id.linTechCard);
    linKeyboard = view.findViewById(R.id.linKeyboard);
    // Hidden until activateKeyboard shows it; enter on the keypad hides it again.
    linKeyboard.setVisibility(View.GONE);
    flKartaInfo = view.findViewById(R.id.flKartaInfo);

    ltInflater = inflater;
    // Inflated once and kept in a field, because makeView clears linTechCard on every rebuild and
    // adds this same panel back first.
    infoProd = ltInflater.inflate(R.layout.karta_item, flKartaInfo,false);
    ivPhoto = infoProd.findViewById(R.id.ivCard);
    tvTime = infoProd.findViewById(R.id.tvTime);
    tvPort  = infoProd.findViewById(R.id.tvPort);
    tvMinPort = infoProd.findViewById(R.id.tvMinPort);
    tvCanMake = infoProd.findViewById(R.id.tvCanMake);

    button0 = view.findViewById(R.id.button0);
    button1 = view.findViewById(R.id.button1);
    button2 = view.findViewById(R.id.button2);
    button3 = view.findViewById(R.id.button3);
    button4 = view.findViewById(R.id.button4);
    button5 = view.findViewById(R.id.button5);
    button6 = view.findViewById(R.id.button6);
    button7 = view.findViewById(R.id.button7);
    button8 = view.findViewById(R.id.button8);
    button9 = view.findViewById(R.id.button9);

    button0.setOnClickListener(view1 -> pressNumButton("0"));
    button1.setOnClickListener(view1 -> pressNumButton("1"));
    button2.setOnClickListener(view1 -> pressNumButton("2"));
    button3.setOnClickListener(view1 -> pressNumButton("3"));
    button4.setOnClickListener(view1 -> pressNumButton("4"));
    button5.setOnClickListener(view1 -> pressNumButton("5"));
    button6.setOnClickListener(view1 -> pressNumButton("6"));
    button7.setOnClickListener(view1 -> pressNumButton("7"));
    button8.setOnClickListener(view1 -> pressNumButton("8"));
    button9.setOnClickListener(view1 -> pressNumButton("9"));
    buttonDel = view.findViewById(R.id.buttonDel);
    buttonDel.setOnClickListener(view1 -> pressNumButton("del"));
    buttonEnter = view.findViewById(R.id.buttonEnter);
    buttonEnter.setOnClickListener(view1 -> pressNumButton("enter"));

    // Tapping the header panel opens the keypad with no ingredient and no making, so enter only
    // rescales the card to the typed output.
    infoProd.setOnClickListener(view12 -> activateKeyboard(false, "количество на выходе",0));
    // Reset before the first makeView so the minimum search in the ingredient loop starts fresh.
    canMake = 0;
    isFirst = true;

    unit = techcard.getUnit();

    makeView();

    // The FAB is wired only when the card's cook flag is the string "False"; otherwise the
    // fragment shows the card without a make action.
    if (techcard.getCook().equals("False")) {
      mainActivity.fab.setOnClickListener((v) -> pressButtonMake());
      mainActivity.fab.setOnLongClickListener(view -> {
        if (OneMake) {
        showAlertMakePart();
        } else {
          showAlertEndPart();
        }
        // The long press is consumed, so releasing it does not also run pressButtonMake.
        return true;
      });
      mainActivity.fab.setImageResource(R.drawable.ic_action_pan_tool);
      mainActivity.fab.show();
    }
    return view;
  }

  // событие на нажатие цифровой кнопки
  private void pressNumButton(String symbol) {
    // Delete drops the last digit; at one or no digits it leaves an empty input.
    if (symbol.equals("del")) {
      if (inputText.length()>1){
        inputText = inputText.substring(0, inputText.length() - 1);
      } else {
        inputText="";
      }
      etAmount.setText(inputText);
    } else if (symbol.equals("enter")) {
      // An empty entry skips all calculation, but the keypad is still closed and the FAB restored
      // below.
      if (inputText.length() > 0) {
        if (colIngredient == 0) {
          // The card is rescaled to the entered output first; when the keypad was opened for
          // making, the same number then goes through makeProduct's checks.
          calculateCard(Integer.valueOf(inputText));
          if (isMaking) {
            makeProduct(Integer.valueOf(inputText));
          }
        } else {
            // Converts an entered ingredient amount into the card's output quantity using the
            // ingredient's gross amount per full card. For example, 50 entered, an output of 1000
            // and 200 per card gives 50 * 1000 / 200 = 250. The multiplication runs in long, and
            // any negative result is floored at 0.
            long newVal = (long) Integer.valueOf(inputText) * techcard.getOutl()/colIngredient;
            if (newVal<0) newVal = 0;
            // A result of 0 leaves the card unchanged, because calculateCard ignores counts that
            // are not positive.
            calculateCard((int) newVal);
          }
        }
        inputText = "";
        etAmount.setText("");
        linKeyboard.setVisibility(View.GONE);
        mainActivity.fab.show();
      } else {
        if (inputText.length() == 0) {
          // A leading zero is ignored, so typing 0, 5, 0 gives "50".
          if ((!symbol.equals("0"))) {
            inputText += symbol;
            etAmount.setText(inputText);
          }
        } else if (inputText.length() > 0 && inputText.length() < Constants.KEYPAD_DIGITS) {
          // Digits are appended only while the input is shorter than Constants.KEYPAD_DIGITS;
          // further presses are dropped.
          inputText += symbol;
          etAmount.setText(inputText);
        }
      }
    }

  //create card view
  private void makeView() {
    // makeView runs on every rescale, so the list is rebuilt from scratch each time.
    linTechCard.removeAllViews();
    if (cardId>0) {
      tvCardText.setText(techcard.getNprod());
      // загрузка фотографии
      String photoUrl = "https://photos.example" + techcard.getPhoto();
      Picasso.get().load(photoUrl).into(ivPhoto);

      int workTime = techcard.getTcook();
      int hours = 0;
      int minute = workTime;
      if (workTime >= 60) {
        hours = hours + workTime/60;
        minute = workTime % 60;
      }
      // Minutes are split into hours and minutes: 135 gives 2:15, and 45 stays 0:45.
      tvTime.setText (String.format("%d:%02d", hours, minute));

      tvPort.setText(techcard.getOutl().toString() + unit);
      tvMinPort.setText(techcard.getLowl().toString() + unit);
    }
    linTechCard.addView(infoProd);
    if (cardId>0) {
      // Header row, styled with the heading colour, above the ingredient rows.
      View item = ltInflater.inflate(R.layout.ingredient_item_slim, linTechCard,false);
      item.setBackgroundColor(getResources().getColor(R.color.tabHead));
      TextView tvProd = item.findViewById(R.id.tvIngradientName);
      TextView tvKol = item.findViewById(R.id.tvNetKarta);
      TextView tvBrutto = item.findViewById(R.id.tvColKarta);
      TextView tvSklad = item.findViewById(R.id.tvColSklad);
      tvProd.setText("ингредиент");
      tvProd.setTypeface(tvProd.getTypeface(), Typeface.BOLD);
      tvKol.setText("нетто г");
      tvKol.setTypeface(tvBrutto.getTypeface(), Typeface.BOLD);
      tvBrutto.setText("брутто");
      tvBrutto.setTypeface(tvBrutto.getTypeface(), Typeface.BOLD);
      tvSklad.setText("склад");
      tvSklad.setTypeface(tvSklad.getTypeface(), Typeface.BOLD);
      linTechCard.addView(item);
      // есть данные в карте - делаем список
      for (int position=0; position < ingredients.size(); position++) {
        Ingredient ingredient = ingredients.get(position);
        Integer idprod = ingredient.getIdprod();
        Integer net = ingredient.getNet();
        Integer col = ingredient.getCol();
        Product product = new Product().getFromBase(idprod, context);
        Integer colSkladProd = product.getCol_prod();
        // проверяем, является ли продукт картой
        if (product.getKarta() == 0) {
          item = ltInflater.inflate(R.layout.ingredient_item_slim, linTechCard,false);
          tvProd = item.findViewById(R.id.tvIngradientName);
        } else {
          // The nested card is loaded with this ingredient's gross amount, so its rows show the
          // amounts needed for that much of the sub-product.
          item = ltInflater.inflate(R.layout.karta_extend, linTechCard,false);
          tvProd = item.findViewById(R.id.tvIngradientName);
          // формируем карту для расчета количества позиций
          Techcard card = new Techcard().getFromBase(idprod, col, context);
          //создаем список ингредиентов карты
          ArrayList<Ingredient> cardIngredients = card.getIngredients();
          LinearLayout linkarta = item.findViewById(R.id.linListKarta);
            for (int i=0; i < cardIngredients.size(); i++) {
              View item_k = ltInflater.inflate(R.layout.ingredient_item_slim, linkarta,false);
              Ingredient ingredientK = cardIngredients.get(i);
              Integer netK = ingredientK.getNet();
              Integer colK = ingredientK.getCol();
              Product productK = new Product().getFromBase(ingredientK.getIdprod(), context);
              Integer colSkladProdK = productK.getCol_prod();
              TextView tvProdK = item_k.findViewById(R.id.tvIngradientName);
              TextView tvKolK = item_k.findViewById(R.id.tvNetKarta);
              TextView tvBruttoK = item_k.findViewById(R.id.tvColKarta);
              TextView tvSkladK = item_k.findViewById(R.id.tvColSklad);
              tvProdK.setText(productK.getProd());
              tvKolK.setText(netK.toString());
              tvBruttoK.setText(colK.toString() + productK.getUnit());
              tvSkladK.setText(colSkladProdK.toString() + productK.getUnit());
              // выделяем красным если не хватает ингредиента
              if (ingredientK.getCol() > colSkladProdK && !mainActivity.cafeInfo.getIdcafe().equals("1")) {
                // Rows needing more than the stock holds are shown red, except when the cafe id is
                // "1".
                item_k.setBackgroundColor(getResources().getColor(R.color.lightRed));
              } else {
                if (i % 2 == 0) {
                  item_k.setBackgroundColor(getResources().getColor(R.color.tabRow1)); // чередование цвета
                } else {
                  item_k.setBackgroundColor(getResources().getColor(R.color.tabRow2));
                }
              }
              linkarta.addView(item_k);
            }
              // по нажатию на название раскрываем или скрываем состав карты
              tvProd.setOnClickListener(v -> {
                // The nested list is toggled from the name so the row stays compact until opened.
                if (linkarta.getVisibility()==View.GONE) {
                  linkarta.setVisibility(View.VISIBLE);
                } else {
                  linkarta.setVisibility(View.GONE);
                }
              });
          }
          // These lookups sit after the branch because both layouts use the same view ids for
          // amount, gross and stock.
          tvKol = item.findViewById(R.id.tvNetKarta);
          tvBrutto = item.findViewById(R.id.tvColKarta);
          tvSklad = item.findViewById(R.id.tvColSklad);

          tvProd.setText(product.getProd());
          tvKol.setText(net.toString());
          tvBrutto.setText(col.toString() + product.getUnit());
          tvSklad.setText(colSkladProd.toString() + product.getUnit());
          // выделяем красным если не хватает ингредиента
          if (ingredient.getCol() > colSkladProd && !mainActivity.cafeInfo.getIdcafe().equals("1")) {
            // Same shortage rule as the nested rows: red when the gross amount exceeds stock,
            // unless the cafe id is "1".
            item.setBackgroundColor(getResources().getColor(R.color.lightRed));
          } else {
            if (position % 2 == 0) {
              item.setBackgroundColor(getResources().getColor(R.color.tabRow1)); // чередование цвета
            } else {
              item.setBackgroundColor(getResources().getColor(R.color.tabRow2));
            }
          }
        // определяем сколько можно приготовить по остаткам
          if (col > 0 ) {
            // Output this ingredient's stock allows: stock 500, card output 1000, gross 200 gives
            // 500 * 1000 / 200 = 2500. The product is computed in long, and ingredients with a
            // gross amount of 0 are skipped, so there is no division by zero.
            long newLimit = (long) colSkladProd * techcard.getOutl() / col;
            if (newLimit<0) newLimit=0;
            if (isFirst) {
              canMake = (int) newLimit;
              isFirst = false;
            }
            // canMake ends as the smallest limit over all ingredients, so the scarcest ingredient
            // decides.
            if (newLimit < canMake) canMake = (int) newLimit;
          }

          //если указано нетто кликаем и вводим ...
          tvKol.setOnClickListener(v -> {
            String message = "";
            if (product.getUnit().equals("г")) {
              message = "\nвес ингредиента";
            } else {
              message = "\nколичество ингредиента";
            }
            message = product.getProd() + ", " + product.getUnit() + message;
            // Passing the gross amount makes enter treat the typed value as an ingredient amount
            // and convert it to output via getOutl()/col.
            activateKeyboard(false, message, col);
          });

          //если указано колличество включаем клавиатуру для пересчета ...
          tvBrutto.setOnClickListener(v -> {
            String message = "";
            if (product.getUnit().equals("г")) {
              message = "\nвес ингредиента";
            } else {
              message = "\nколичество ингредиента";
            }
            message = product.getProd() + ", " + product.getUnit() + message;
            activateKeyboard(false, message, col);
          });
          linTechCard.addView(item);
        }
        // Written after the loop, once canMake holds the minimum over all ingredients.
        tvCanMake.setText(canMake.toString() + unit);
        // если есть инструкция по приготовлению
        if (techcard.getInstr().length()>0) {
          item = ltInflater.inflate(R.layout.instruct_item, linTechCard,false);
          tvProd = item.findViewById(R.id.tvText);
          tvProd.setText(techcard.getInstr());
          linTechCard.addView(item);
        }
        // A blank row ends the list, after the instruction if there is one.
        item = ltInflater.inflate(R.layout.blank_item, linTechCard,false);
        linTechCard.addView(item);
      }
  }

  // прием события на кнопку приготовить продукцию. Нажатие на плавающую кнопку ...
  private void pressButtonMake() {
      // The product name and unit are stored on the activity before either input path starts.
      mainActivity.productName = techcard.getNprod() + "," + techcard.getUnit();
      // пробуем запросить получение веса
      if (techcard.getUnit().equals("г")) {
         // For gram products the quantity is requested from the activity's weight reading instead
         // of the keypad.
         mainActivity.readWeightMake();
      } else { // запрашиваем количество приготовленой продукции руками
        // Non-gram products are entered by hand, with isMaking true, so enter leads to
        // makeProduct.
        activateKeyboard(true, "количество приготовления",0);
      }
  }

  // активация клавы для цифрового ввода
  public void activateKeyboard(Boolean isMaking, String message, Integer colIngredient) {
    // These values stay set until the next call; pressNumButton reads them when enter is pressed.
    this.isMaking = isMaking;
    // The FAB stays hidden while the keypad is open; pressNumButton shows it again on enter.
    mainActivity.fab.hide();
    inputText = "";
    linKeyboard.setVisibility(View.VISIBLE);
    tvTextMessage.setText(message);
    this.colIngredient = colIngredient;
  }

  // пересчет по заданному количеству
  private void calculateCard(Integer count) {
    // Counts of zero or less are ignored. Otherwise the card is reloaded for the new count, its
    // ingredients are re-read, and the whole view is rebuilt with the new amounts.
    if (count>0) {
      techcard.getFromBase(cardId, count, context);
      ingredients = techcard.getIngredients();
      makeView();
    }
  }

  // проверка лимитов и приготовление
  public void makeProduct(Integer col) {
    // если смена открыта
    if (Smena.smenaIsOpen(mainActivity.numerator.getSmena(), context)) {
      // Non-positive quantities are dropped silently. The checks run in order: shift open, minimum
      // output, then stock limit. For example, with a minimum of 500, entering 300 shows
      // showAlertLowCol.
      if (col > 0) {
        // если включена проверка приготовления
        if (mainActivity.cafeInfo.getScheck()) {
          // Both warning dialogs can still call makeProductAlways if the user confirms.
          if (col < techcard.getLowl()) { // меньше минимального количества производства
            showAlertLowCol(col);
          } else {
            if (col > canMake) {  // не хватает ингредиентов
              showAlertBadCol(col);
            } else {
              makeProductAlways(col); // приготовить всегда!
            }
          }
        } else {
          makeProductAlways(col);
        }
      }
    } else {
      showAlertOpenSmena();
    }
  }

  // приготовить без проверки лимитов
  public void makeProductAlways(Integer col) {
    // The shift is checked again because this method is also reached later from dialog buttons.
    if (Smena.smenaIsOpen(mainActivity.numerator.getSmena(), context)) {  // если смена открыта
      if (OneMake) {
        Make make = new Make();
        Integer idprod = techcard.getIdprod();
        // The numerator is incremented and saved before its value becomes the document number of
        // the new record.
        mainActivity.numerator.setNmake(mainActivity.numerator.getNmake()+1);  // увеличиваем нумератор
        mainActivity.numerator.saveToBase(context); // записываем данные нумератора о новой записи
        make.setNdoc(mainActivity.numerator.getNmake()); // получаем следующий номер по нумератору
        make.setIdpers(mainActivity.numerator.getIdpers()); // текущий сотрудник
        make.setIdprod(idprod); // id продукта, который приготовили
        make.setCol(col);  // сколько приготовили
        make.setMdate(DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss")); //дата приготовления
        make.saveToBase(context);  // записываем приготовление
        SmenaProduct.addToBase(mainActivity.numerator.getSmena(), techcard.getIdprod(), col, context);
        Product newPrd = new Product().getFromBase(idprod, context); // получаем запись продукта, чтобы обновить количество
        // The product's stock grows by the quantity made.
        newPrd.setCol_prod(newPrd.getCol_prod()+col); // увеличиваем остаток приготовленной продукции
        newPrd.saveToBase(context);  // записываем модификацию кол-ва
        // уменьшаем колличество ингредиентов по карте на полученное количество
        Techcard prdcard = new Techcard().getFromBase(techcard.getIdprod(), col, context);
        ArrayList<Ingredient> ingredients = prdcard.getIngredients();
        for (Ingredient ingredient : ingredients) {
          newPrd.getFromBase(ingredient.getIdprod(), context); // получаем запись ингредиента, чтобы обновить количество
          newPrd.setCol_prod(newPrd.getCol_prod() - ingredient.getCol());
          newPrd.saveToBase(context);
        }
        if (mainActivity.cafeInfo.getTicket()) { // если включена печать
          printReceipt(make, techcard, product);
        }
        // The host is notified to refresh the cards and then to send data to the server.
        sendMessage("techcards");
        sendMessage("send to server"); // отправить на сервер
      } else {
        if (mainActivity.cafeInfo.getTicket()) { // если включена печать
          // In batch mode each entry only prints a label and adds to colMake; nothing is written
          // to stock until showAlertEndPart.
          printLabel(col, techcard, product);
        }
        colMake = colMake + col; // собираем нажатое
      }
    } else {
      showAlertOpenSmena();
    }
  }

  // печатаем данные - отправляем на принтер в нужном формате
  private void printReceipt(Make make, Techcard techcard, Product product) {

    String barcode = "";
    Printer printerLabel = Printer.getLabelPrinter(context);
    Printer printerReceipt = Printer.getReceiptPrinter(context);

    // Expiry values come from DateUtils.getDatePlusHour with the product's elapsed value: one
    // string for the barcode, prefixed "dat", and one readable string for the text.
    String useDate = "dat" + DateUtils.getDatePlusHour("yyyyMMddHHmm", product.getElapsed());
    String useDateH = DateUtils.getDatePlusHour("yyyy-MM-dd HH:mm", product.getElapsed());

    Personal person = new Personal().getFromBase(mainActivity.numerator.getIdpers(), context); // получаем данные из справочника персонала
    String fname = person.getFirstName();
    String lname = person.getLastName();
    // Last name plus first initial; substring throws if the first name is empty.
    String personName = "   " + lname + " " + fname.substring(0, 1) + ".";

    // если весовой продукт добавляем вес
    if (techcard.getUnit().equals("г") | techcard.getUnit().equals("мл")) {
      barcode = "coo" + techcard.getIdprod().toString() + "v" + make.getCol().toString();
    } else {
      barcode = "cod" + techcard.getIdprod().toString() + "v" + make.getCol().toString();
    }
    // A label printer is preferred, and the receipt printer is used only when no label printer has
    // an address. With neither, nothing is printed.
    if (printerLabel.getAddress() != null) { // поищем принтер под печать этикеток
      printerLabel.clearCommandList();
      printerLabel.initPrinterLabel(58,30,2);
      printerLabel.addBitmapText(8, 12, techcard.getNprod(),400,28);
      printerLabel.addBitmapText(8, 80,"Кол-во:"+make.getCol().toString() + techcard.getUnit()+personName,400,20);
      printerLabel.addBarCode(8,105,"128",30,0,0,2, 2,barcode);
      printerLabel.addBitmapText(8,140,"Дата: "+DateUtils.getCurrentDate("yyyy-MM-dd HH:mm"),400,18);
      // The expiry line and barcode are added only when the product's elapsed value is positive.
      if (product.getElapsed()>0) {
        printerLabel.addBitmapText(8, 165,"Годен до:: "+useDateH,400,18);
        printerLabel.addBarCode(8,190,"128",30,0,0,2, 2,useDate);
      }
      printerLabel.addPrintLabel();
      mainActivity.addPrinter(printerLabel);
    } else if (printerReceipt.getAddress() != null) { // напечатаем на чековом принтере
      int charLen = 48;
      printerReceipt.clearCommandList();
      printerReceipt.initPrinterPos();
      printerReceipt.addText("Дата: "+(make.getMdate())+"\n",0,"left");
      printerReceipt.addText("Приготовил(а): "+ person.getLastName()+ " " + person.getFirstName()+"\n",0,"left");
      String prodName = techcard.getNprod();
      String prodCol = make.getCol().toString();
      String prodUnit= techcard.getUnit();
      // probelCheck supplies the padding between name and quantity for the given width; if it
      // returns an empty string at 48 columns, the line is retried at 96.
      String separator = Printer.probelCheck(prodName+prodCol+prodUnit,charLen);
      if (separator.length()==0) {
        charLen = 96;
        separator = Printer.probelCheck(prodName+prodCol+prodUnit,charLen);
      }
      String element = prodName+separator+prodCol+prodUnit;
      printerReceipt.addText(element+"\n",0,"left");
      printerReceipt.addPrintCut();
      mainActivity.addPrinter(printerReceipt);
    }
  }

  // печатаем данные - отправляем на принтер в нужном формате
  private void printLabel(Integer col, Techcard techcard, Product product) {

    String barcode = "";
    // Batch entries use only the label printer; without an address, nothing is printed.
    Printer printer = Printer.getLabelPrinter(context);
    String useDate = "dat" + DateUtils.getDatePlusHour("yyyyMMddHHmm", product.getElapsed());
    String useDateH = DateUtils.getDatePlusHour("yyyy-MM-dd HH:mm", product.getElapsed());
    Personal person = new Personal().getFromBase(mainActivity.numerator.getIdpers(), context); // получаем данные из справочника персонала
    String personName = "   " + person.getLastName() + " " + person.getFirstName().substring(0, 1) + ".";

    // если весовой продукт добавляем вес
    if (techcard.getUnit().equals("г") | techcard.getUnit().equals("мл")) {
      barcode = "coo" + techcard.getIdprod().toString() + "v" + col;
    } else {
      barcode = "cod" + techcard.getIdprod().toString() + "v" + col;
    }
    if (printer.getAddress() != null) {
      printer.clearCommandList();
      printer.initPrinterLabel(58,30,2);
      printer.addBitmapText(8, 12, techcard.getNprod(),400,28);
      printer.addBitmapText(8, 80,"Кол-во:"+col.toString() + techcard.getUnit()+personName,400,20);
      printer.addBarCode(8,105,"128",30,0,0,2, 2, barcode);
      printer.addBitmapText(8,140,"Дата: "+DateUtils.getCurrentDate("yyyy-MM-dd HH:mm"),400,18);
      if (product.getElapsed()>0) {
        printer.addBitmapText(8, 165,"Годен до: "+useDateH,400,18);
        printer.addBarCode(8,190,"128",30,0,0,2, 2,useDate);
      }
      printer.addPrintLabel();
      mainActivity.addPrinter(printer);
    }
  }

  /**
   * Shown by both make methods when the current shift is closed.
   */
  public void showAlertOpenSmena() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle("Ошибка")
        .setMessage("Смена закрыта. Откройте смену.")
        .setPositiveButton("Да", (dialog, id) -> { });
    builder.create().show();
  }
  /**
   * Confirming makes the quantity anyway, skipping the stock check.
   */
  public void showAlertBadCol(Integer col) {

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle("Ошибка")
        .setMessage("Невозможно приготовить введенное количество. Недостаточно сырья. Приготовление приведет к отрицательным остаткам на складе. ")
        .setPositiveButton("Приготовить", (dialog, id) -> makeProductAlways(col))
        .setNegativeButton("Отменить", (dialog, id) -> { });
    builder.create().show();
  }

  /**
   * Only switches the mode; quantities made afterwards add to colMake until the batch is ended.
   */
  public void showAlertMakePart() {

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle("Внимание")
        .setMessage("Включить режим приготовления партии продукции?")
        .setPositiveButton("Да", (dialog, id) -> OneMake = false)
        .setNegativeButton("Нет", (dialog, id) -> OneMake = true);
    builder.create().show();
  }

  /**
   * OneMake must be set to true before makeProductAlways, otherwise the total would just be added
   * to colMake again instead of being recorded; colMake is then reset for the next batch.
   */
  public void showAlertEndPart() {

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle("Внимание")
        .setMessage("Завершить приготовление партии "+techcard.getNprod()+
            ". Приготовлено " + colMake.toString() + techcard.getUnit())
        .setPositiveButton("Да", (dialog, id) -> {
          OneMake = true;
          makeProductAlways(colMake);
          colMake = 0;
          })
        .setNegativeButton("Нет", (dialog, id) -> {});
    builder.create().show();
  }

  /**
   * Confirming makes the quantity despite being below the card's minimum output.
   */
  public void showAlertLowCol(Integer col){

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle("Ошибка")
        .setMessage("Невозможно приготовить введенное количество. Минимальное количество производства " + techcard.getLowl() + techcard.getUnit() +
            "Приготовление может привести к неверному расчету инградиентов. ")
        .setPositiveButton("Приготовить", (dialog, id) -> makeProductAlways(col))
        .setNegativeButton("Отменить", (dialog, id) -> { });
    builder.create().show();
  }

  @Override
  public void onStop() {
    super.onStop();

  }



  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The listener is required; sendMessage relies on it while the fragment is attached.
    if (context instanceof OnFragmentInteractionListener) {
      mListener = (OnFragmentInteractionListener) context;
    } else {
      throw new RuntimeException(context.toString()
          + " должен реализовывать интерфейс OnFragmentInteractionListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
    mainActivity.fab.setOnLongClickListener(null); // the FAB is shared with the next screens
  }

  /**
   * Does nothing after onDetach has cleared the listener.
   */
  public void sendMessage(String method) {
    if (mListener != null) {
        mListener.onFragmentInteraction(method);
      }

    }

  public interface OnFragmentInteractionListener {
      void onFragmentInteraction(String name);
  }
}
