/*
 * Shows a two-level list inside the host activity: first the menu categories read from the local
 * database, then, after a tap, the tech cards of one category with photo, name and cook time.
 * onCreate caches the host activity, the application context and the category list. onCreateView
 * inflates the layout and either reopens the category whose id is stored in the activity's
 * openCategory string or shows the top list. openMenu and openCategory both clear and rebuild the
 * same LinearLayout and write openCategory back. Tapping a card forwards its product id to the
 * host through OnFragmentInteractionListener, which onAttach requires the host to implement.
 */
package ru.norvilio.norvilio.cook;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CategoryFragment extends Fragment {
    private Context context;
    private MainActivity mainActivity;
    private LayoutInflater ltInflater;
    private ArrayList<CafeMenu> cafeMenus;
    private OnFragmentInteractionListener mListener;
    private TextView tvCatText;
    private LinearLayout linCategory;

    public CategoryFragment(){
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // onAttach has already run, so getActivity returns the host here; a host that is not a
        // MainActivity makes this cast throw ClassCastException.
        mainActivity = (MainActivity)getActivity();
        context = mainActivity.getApplicationContext();
        // Categories are loaded once per fragment creation; openMenu reuses this list without
        // rereading the database.
        cafeMenus = CafeMenu.getFromBaseList(context);

        ltInflater = getLayoutInflater();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        tvCatText = view.findViewById(R.id.tvCatText);
        tvCatText.setText("приготовление");

        linCategory = view.findViewById(R.id.linCategory);

        // openCategory holds a category id as decimal text, and an empty string means the top
        // level; non-numeric text would make Integer.valueOf throw NumberFormatException.
        if(mainActivity.openCategory.length()>0){
            Integer pid = Integer.valueOf(mainActivity.openCategory);
            CafeMenu cafeMenu = new CafeMenu();
            // The stored id is looked up as a CafeMenu row, and that row's category id and name
            // drive the list that is shown.
            cafeMenu = cafeMenu.getFromBase(pid,context);
            openCategory(cafeMenu.getCategoryId(),cafeMenu.getCategory());

        } else {
            openMenu();
        }
        // The activity's floating button is hidden at either level.
        mainActivity.fab.hide();

        return view;
    }

    public void openMenu(){
        tvCatText.setText("приготовление");
        // Clearing first keeps repeated calls from appending a second copy of the rows.
        linCategory.removeAllViews();
        // An empty marker tells a recreated view to start at the category list.
        mainActivity.openCategory = "";
        for(CafeMenu cafeMenu: cafeMenus){
            View item = ltInflater.inflate(R.layout.cafemenu_item,linCategory,false);
            ImageView ivCategory = item.findViewById(R.id.ivCategory);
            TextView tvCategoryName = item.findViewById(R.id.tvCategoryName);
            // The photo value is appended to a fixed site prefix, and Picasso fills the ImageView
            // asynchronously.
            String url = "https://norvilio.ru" + cafeMenu.getPhoto();
            Picasso.get().load(url).into(ivCategory);
            tvCategoryName.setText(cafeMenu.getCategory());
            // Each iteration's cafeMenu is effectively final, so every row's listener opens its
            // own category.
            item.setOnClickListener(view->{
                openCategory(cafeMenu.getCategoryId(),cafeMenu.getCategory());
            });
            linCategory.addView(item);
        }
    }

    private void openCategory(Integer pid,String cName){
        ArrayList<Techcard> techcards = Techcard.getListFromBaseByCat(pid,context);
        linCategory.removeAllViews();
        tvCatText.setText(cName);
        // Saving the id lets onCreateView reopen this same category when the view is rebuilt.
        mainActivity.openCategory = pid.toString();
        for(Techcard techcard: techcards){
            View item = ltInflater.inflate(R.layout.product_item,linCategory,false);
            ImageView ivProduct = item.findViewById(R.id.ivProduct);
            TextView tvProductName = item.findViewById(R.id.tvProductName);
            TextView tvCookTime = item.findViewById(R.id.tvCookTime);

            String url = "https://norvilio.ru" + techcard.getPhoto();
            Picasso.get().load(url).into(ivProduct);
            tvProductName.setText(techcard.getNprod());
            // tcook is split into minutes and seconds, so 125 gives mn 2 and sc 5, shown as
            // "2:05", and 45 shows as "0:45".
            int tcook = techcard.getTcook();
            int mn = 0;
            int sc = tcook;
            if(tcook>=60){
                mn = tcook/60;
                sc = tcook % 60;
            }
            tvCookTime.setText(String.format("%d:%02d",mn,sc));

            item.setOnClickListener((view) -> {
                // The product id reaches the host only while the fragment is attached, because
                // sendMessage skips a null listener.
                sendMessage("open card",techcard.getIdprod());
                Log.e("Tech",techcard.getIdprod().toString());
            });
            linCategory.addView(item);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here surfaces a host without the interface at attach time rather than on the
        // first tap.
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
        // Dropping the reference stops messages to a detached activity.
        mListener = null;
    }

    public void sendMessage(String message,Integer idprod) {
        if (mListener != null) {
            mListener.onFragmentInteraction(message,idprod);
        }
    }

    /**
     * Implemented by the host activity, which receives the message text and the tapped product id.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String message,Integer idprod);
    }
}
