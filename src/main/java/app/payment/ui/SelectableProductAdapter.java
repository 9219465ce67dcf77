/*
 * Shows a selectable product list in which each row's add and remove buttons edit one shared cart,
 * held as the text "Name(qty), Name(qty)" in cartText and mirrored into the itemsText view.
 * getView binds a freshly inflated row, reads that product's current count back out of cartText,
 * and attaches listeners that re-read the product by position into clickedProduct. Each click
 * first calls parseCartNames so that isInCart sees current names, then moves totalValue and
 * totalCost by one unit's value and cost and rewrites the three views with pt-BR two-decimal
 * formatting. Unless skipStock is set, it also writes the product's new stock quantity to the
 * database under its lowercased, space-free name.
 */
package app.payment.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellatra.minhaoficinadigital.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import app.settings.AppSettings;
import com.bumptech.glide.Glide;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.storage.StorageReference;
import app.config.AppState;
import app.config.DatabasePaths;

/**
 * All cart state lives in this adapter's fields, so every row shares one cartText and one pair of
 * running totals.
 */
public final class SelectableProductAdapter extends ArrayAdapter<app.model.Product> {
    public Activity activity;
    public ArrayList<app.model.Product> products;
    public TextView itemsText;
    /**
     * Entries are "Name(qty)" joined by ", ", and parsing splits on "," and "(", so names are read
     * back as the plain text between those marks.
     */
    public String cartText;

    /**
     * Filled only by parseCartNames, so it is null until that runs and stale after any change to
     * cartText until it runs again; this is why every isInCart caller parses first.
     */
    public ArrayList<String> cartNames;
    public Context context;
    public app.model.Product currentProduct;
    public app.model.Product clickedProduct;
    public TextView totalValueView;
    /**
     * Running sale total and cost, seeded by the constructor and moved by one unit's valor or
     * custo on each add or remove.
     */
    public double totalValue;
    public TextView totalCostView;
    public double totalCost;
    /**
     * When false, remove clicks do nothing unless AppState.tipoUsuario is "administrador".
     */
    public boolean canRemove;
    public app.format.ProductRepository stockRepository;
    /**
     * When true, clicks change only the cart and totals, not the stored stock; the low-stock toast
     * still checks the unchanged quantity.
     */
    public boolean skipStock;
    /**
     * pt-BR formatting uses a decimal comma, so 12.5 prints as "12,50".
     */
    public Locale locale = new Locale("pt", "BR");

    public SelectableProductAdapter(Context context, ArrayList<app.model.Product> products, Activity activity, TextView itemsText, TextView totalValueText, double totalValue, TextView totalCostText, double totalCost, boolean canRemove, boolean skipStock) {
        super(context, 0, products);
        this.activity = activity;
        this.context = context;
        this.products = products;
        this.stockRepository = new app.format.ProductRepository();
        this.itemsText = itemsText;
        this.totalValueView = totalValueText;
        this.totalCostView = totalCostText;
        this.totalValue = totalValue;
        this.totalCost = totalCost;
        this.canRemove = canRemove;
        // Starts from the text already shown in the items view, so a cart already displayed there
        // is continued rather than replaced.
        this.cartText = itemsText.getText().toString();
        this.skipStock = skipStock;
        if (this.cartText == null) {
            this.cartText = "";
        }
    }

    // The cart text has the form "Name(qty), Name(qty)"; collects the names only.
    public final void parseCartNames() {
        // Rebuilt from scratch on each call, so it reflects cartText as it is at that moment.
        this.cartNames = new ArrayList<>();
        String cartTextAux = this.cartText;
        if (cartTextAux == null) {
            cartTextAux = "";
        }
        // Strips every "(digits)" group first, so "Oleo(2), Filtro(1)" becomes "Oleo, Filtro". The
        // loop then takes "Oleo" up to the comma, deletes it to leave ", Filtro", drops the ", "
        // and finally adds the comma-free remainder "Filtro".
        String namesText = cartTextAux.replaceAll("\\([0-9]+\\)", "");
        while (!namesText.isEmpty()) {
            if (namesText.contains(",")) {
                String productName = namesText.substring(0, namesText.indexOf(","));
                this.cartNames.add(productName);
                namesText = namesText.replaceFirst(productName, "");
                if (namesText.startsWith(",")) {
                    namesText = namesText.replaceFirst(", ", "");
                }
            } else {
                this.cartNames.add(namesText);
                namesText = "";
            }
        }
    }

    /**
     * Switches a row to the out-of-stock look only when the quantity is exactly zero: the warning
     * shows and the add, remove and quantity views hide. With any other quantity it changes
     * nothing, so it never brings back views it hid on that row.
     */
    public final void updateRowState(app.model.Product prod, ProductViewHolder holder) {
        if (prod.getQuantidade() == 0) {
            holder.stockWarning.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.INVISIBLE);
            holder.removeButton.setVisibility(View.INVISIBLE);
            holder.quantityView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Exact, case-sensitive match against cartNames; parseCartNames must have run first, since
     * cartNames is only created there.
     */
    public final boolean isInCart(String nome) {
        Iterator<String> it = this.cartNames.iterator();
        while (it.hasNext()) {
            if (nome.equals(it.next())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        View.OnClickListener addListener;
        // A new row is inflated on every call and convertView is never reused, so holder always
        // points at this row's own views and the listeners below capture it directly.
        View rowView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.lista_selecao_produto, parent, false);
        final ProductViewHolder holder = new ProductViewHolder();
        holder.nameView = (TextView) rowView.findViewById(R.id.tv_list_nome_produto);
        holder.descriptionView = (TextView) rowView.findViewById(R.id.tv_list_descricao_produto);
        holder.positionView = (TextView) rowView.findViewById(R.id.tv_list_posicao_produto);
        holder.valueView = (TextView) rowView.findViewById(R.id.tv_list_valor_produto);
        holder.addButton = (ImageView) rowView.findViewById(R.id.iv_adicionar_produto);
        holder.photoView = (ImageView) rowView.findViewById(R.id.iv_foto_produto);
        holder.removeButton = (ImageView) rowView.findViewById(R.id.iv_remover_produto);
        holder.quantityView = (TextView) rowView.findViewById(R.id.tv_quantidade_produto);
        holder.stockWarning = (TextView) rowView.findViewById(R.id.tv_aviso_estoque_vazio);
        // currentProduct is shared by all rows and overwritten on each getView, so the click
        // listeners fetch products.get(position) again instead of reading it.
        this.currentProduct = this.products.get(position);
        holder.nameView.setText(this.currentProduct.getNome());
        holder.descriptionView.setText(this.currentProduct.getDescricao());
        holder.positionView.setText(this.currentProduct.getPosicao() + "-");
        // A value of 12.5 shows as "R$ 12,50".
        holder.valueView.setText("R$ " + String.format(this.locale, "%.2f", new Object[]{this.currentProduct.getValor()}));
        if (this.currentProduct.isFoto()) {
            // The photo is read from Firebase Storage at
            // oficinas/<establishmentId>/fotosProdutos/<product id> and loaded into the row by
            // Glide; rows without a photo start no load.
            StorageReference imageRef = AppSettings.getStorage().child("oficinas").child(DatabasePaths.establishmentId).child("fotosProdutos").child(this.currentProduct.getId());
            Glide.with(this.activity).load(imageRef).into(holder.photoView);
        }
        app.model.Product selectedProduct = this.currentProduct;

        String currentCartText = this.cartText;
        parseCartNames();
        // Rows already in the cart show their count taken from cartText. With "Oleo(2),
        // Filtro(3)", the text from "Filtro" is "Filtro(3)", which is cut at ")" to "Filtro(3" and
        // then past the name and "(" to "3". Rows not in the cart keep the layout's quantity text.
        if (isInCart(this.currentProduct.getNome())) {
            String fromProduct = currentCartText.substring(currentCartText.indexOf(selectedProduct.getNome()));
            holder.quantityView.setText(fromProduct.substring(0, fromProduct.indexOf(")")).substring(this.currentProduct.getNome().length() + 1));
        }
        updateRowState(this.currentProduct, holder);
        addListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ArrayList<app.config.CartItem> cartItemList = new ArrayList<>();
                // Re-read by position, because currentProduct belongs to whichever row was bound
                // last.
                SelectableProductAdapter.this.clickedProduct = SelectableProductAdapter.this.products.get(position);
                SelectableProductAdapter.this.parseCartNames();
                // Accumulates the rebuilt cart text; only the already-in-cart branch fills and
                // uses it.
                String cartText = "";
                if (!SelectableProductAdapter.this.isInCart(SelectableProductAdapter.this.clickedProduct.getNome())) {
                    Toast.makeText(SelectableProductAdapter.this.activity, "Produto adicionado", Toast.LENGTH_SHORT).show();
                    // The first entry gets no ", " separator, giving "Oleo(1)"; later ones give
                    // "Oleo(1), Filtro(1)".
                    if (SelectableProductAdapter.this.cartText.equals("")) {
                        SelectableProductAdapter.this.cartText = SelectableProductAdapter.this.cartText.concat(SelectableProductAdapter.this.clickedProduct.getNome() + "(1)");
                    } else {
                        SelectableProductAdapter.this.cartText = SelectableProductAdapter.this.cartText.concat(", " + SelectableProductAdapter.this.clickedProduct.getNome() + "(1)");
                    }
                    SelectableProductAdapter.this.totalValue += SelectableProductAdapter.this.clickedProduct.getValor();
                    SelectableProductAdapter.this.totalCost += SelectableProductAdapter.this.clickedProduct.getCusto();
                    SelectableProductAdapter.this.itemsText.setText(SelectableProductAdapter.this.cartText);
                    SelectableProductAdapter.this.totalValueView.setText(String.format(SelectableProductAdapter.this.locale, "%.2f", new Object[]{Double.valueOf(SelectableProductAdapter.this.totalValue)}));
                    SelectableProductAdapter.this.totalCostView.setText(String.format(SelectableProductAdapter.this.locale, "%.2f", new Object[]{Double.valueOf(SelectableProductAdapter.this.totalCost)}));
                    holder.quantityView.setText("1");
                } else {
                    // Rebuilds the cart text, raising the clicked product's quantity by one
                    ProductViewHolder productViewHolder = holder;
                    String cartTextAux = SelectableProductAdapter.this.cartText;
                    double previousValue = SelectableProductAdapter.this.totalValue;
                    SelectableProductAdapter.this.totalValue = previousValue + SelectableProductAdapter.this.clickedProduct.getValor();
                    double previousCost = SelectableProductAdapter.this.totalCost;
                    SelectableProductAdapter.this.totalCost = previousCost + SelectableProductAdapter.this.clickedProduct.getCusto();
                    String nameAux = "";
                    String cartTextRef = cartTextAux;
                    // cartTextAux keeps names only and cartTextRef keeps the full entries; each
                    // pass removes one entry from the front of both so the two stay aligned.
                    if (cartTextAux.contains("(")) {
                        cartTextAux = cartTextAux.replaceAll("\\([0-9]+\\)", "");
                    }
                    int quantity = 0;
                    // For "Oleo(2), Filtro(1)" with Filtro clicked, pass one reads "Oleo" and
                    // "(2)", records Oleo 2 and trims the strings to "Filtro" and "Filtro(1)".
                    // Pass two finds no comma, reads 1, raises it to 2 for the clicked name and
                    // empties both strings, so the rebuilt text is "Oleo(2), Filtro(2)".
                    while (!cartTextAux.isEmpty()) {
                        if (cartTextAux.contains(",")) {
                            String productName = cartTextAux.substring(0, cartTextAux.indexOf(","));
                            String productEntry = cartTextRef.substring(0, cartTextRef.indexOf(","));
                            // The first "(...)" left in cartTextRef is the quantity of the current
                            // front entry.
                            String quantityText = cartTextRef.substring(cartTextRef.indexOf("(") + 1, cartTextRef.indexOf(")"));
                            try {
                                quantity = Integer.parseInt(quantityText);
                            } catch (Exception e) {
                                // keeps the previous quantity
                            }
                            if (productName.equals(SelectableProductAdapter.this.clickedProduct.getNome())) {
                                quantity++;
                            }
                            cartItemList.add(new app.config.CartItem(productName, quantity));
                            // Removes the front name and its comma, then trims the space left in
                            // front of the next name.
                            cartTextAux = cartTextAux.replaceFirst(productName, nameAux).replaceFirst(",", nameAux).trim();
                            cartTextRef = cartTextRef.replace(productEntry, nameAux);
                            if (cartTextRef.startsWith(",")) {
                                cartTextRef = cartTextRef.replaceFirst(",", nameAux).trim();
                            }
                        } else {
                            String quantityText = cartTextRef.substring(cartTextRef.indexOf("(") + 1, cartTextRef.indexOf(")"));
                            try {
                                quantity = Integer.parseInt(quantityText);
                            } catch (Exception e) {
                                // keeps the previous quantity
                            }
                            if (cartTextAux.equals(SelectableProductAdapter.this.clickedProduct.getNome())) {
                                quantity++;
                            }
                            cartItemList.add(new app.config.CartItem(cartTextAux, quantity));
                            nameAux = "";
                            cartTextAux = nameAux;
                            cartTextRef = nameAux;
                        }
                    }
                    // Joins the recorded items back as "Name(qty)" with ", " and shows the clicked
                    // product's new count on this row.
                    Iterator<app.config.CartItem> it = cartItemList.iterator();
                    while (it.hasNext()) {
                        app.config.CartItem item = it.next();
                        if (!cartText.isEmpty()) {
                            cartText = cartText.concat(", ");
                        }
                        cartText = cartText.concat(item.name).concat("(").concat("" + item.quantity).concat(")");
                        if (item.name.equals(SelectableProductAdapter.this.clickedProduct.getNome())) {
                            productViewHolder.quantityView.setText("" + item.quantity);
                        }
                    }
                    SelectableProductAdapter.this.cartText = cartText;
                    SelectableProductAdapter.this.itemsText.setText(SelectableProductAdapter.this.cartText);
                    SelectableProductAdapter.this.totalValueView.setText(String.format(SelectableProductAdapter.this.locale, "%.2f", new Object[]{Double.valueOf(SelectableProductAdapter.this.totalValue)}));
                    SelectableProductAdapter.this.totalCostView.setText(String.format(SelectableProductAdapter.this.locale, "%.2f", new Object[]{Double.valueOf(SelectableProductAdapter.this.totalCost)}));
                    Toast.makeText(SelectableProductAdapter.this.activity, "Produto adicionado", Toast.LENGTH_SHORT).show();
                }
                if (!SelectableProductAdapter.this.skipStock) {
                    app.format.ProductRepository repository = SelectableProductAdapter.this.stockRepository;
                    app.model.Product product = SelectableProductAdapter.this.clickedProduct;
                    // The stock key is the name lowercased with spaces removed, so "Filtro de Ar"
                    // becomes "filtrodear".
                    String productKey = product.getNome().toLowerCase().replaceAll(" ", "");
                    // The in-memory quantity drops first, and that new value is what gets written
                    // under <key>/quantidade of the repository's reference.
                    product.setQuantidade(product.getQuantidade() - 1);
                    ((DatabaseReference) repository.reference).child(productKey).child("quantidade").setValue(product.getQuantidade());
                }
                // Warns when stock, after this click, is at or below the product's alert level;
                // for example, an alert level of 5 with a quantity of 6 drops to 5 and warns.
                if (SelectableProductAdapter.this.clickedProduct.getQuantidade() <= SelectableProductAdapter.this.clickedProduct.getQuantidadeAlerta()) {
                    Toast.makeText(SelectableProductAdapter.this.activity, "Alerta: Produto com quantidade inferior à desejada no estoque!", Toast.LENGTH_SHORT).show();
                }
                // Hides the row's controls if this click took the stock to zero.
                SelectableProductAdapter.this.updateRowState(SelectableProductAdapter.this.clickedProduct, holder);
            }
        };
        holder.addButton.setOnClickListener(addListener);
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                String prod;
                // Removal is allowed only when canRemove is set or the user type is
                // "administrador"; otherwise the click does nothing and shows no message.
                if (SelectableProductAdapter.this.canRemove || AppState.tipoUsuario.equals("administrador")) {
                    SelectableProductAdapter.this.clickedProduct = SelectableProductAdapter.this.products.get(position);
                    ProductViewHolder productViewHolder = holder;
                    SelectableProductAdapter.this.parseCartNames();
                    if (SelectableProductAdapter.this.isInCart(SelectableProductAdapter.this.clickedProduct.getNome())) {
                        // A count of one removes the whole entry; higher counts are decremented in
                        // the else branch.
                        if (SelectableProductAdapter.this.cartText.contains(SelectableProductAdapter.this.clickedProduct.getNome() + "(1)")) {
                            SelectableProductAdapter.this.totalValue -= SelectableProductAdapter.this.clickedProduct.getValor();
                            SelectableProductAdapter.this.totalCost -= SelectableProductAdapter.this.clickedProduct.getCusto();
                            SelectableProductAdapter.this.cartText = SelectableProductAdapter.this.cartText.replace(SelectableProductAdapter.this.clickedProduct.getNome() + "(1)", "");
                            // Removing a middle entry leaves "Oleo(2), , Vela(3)", which is fixed
                            // to "Oleo(2), Vela(3)". A first entry leaves a leading ", " and a
                            // last entry a trailing ", ", and the next two steps strip those.
                            if (SelectableProductAdapter.this.cartText.contains(", ,")) {
                                SelectableProductAdapter.this.cartText = SelectableProductAdapter.this.cartText.replaceFirst(", ,", ",");
                            }
                            if (SelectableProductAdapter.this.cartText.startsWith(", ")) {
                                SelectableProductAdapter.this.cartText = SelectableProductAdapter.this.cartText.replaceFirst(", ", "");
                            }
                            // The emptiness check keeps substring from running on a cart that
                            // became empty when its only entry was removed.
                            if (!SelectableProductAdapter.this.cartText.isEmpty()) {
                                String cartText = SelectableProductAdapter.this.cartText;
                                if (cartText.substring(cartText.length() - 2).equals(", ")) {
                                    SelectableProductAdapter.this.cartText = SelectableProductAdapter.this.cartText.substring(0, SelectableProductAdapter.this.cartText.length() - 2);
                                }
                            }
                            SelectableProductAdapter.this.itemsText.setText(SelectableProductAdapter.this.cartText);
                            SelectableProductAdapter.this.totalValueView.setText(String.format(SelectableProductAdapter.this.locale, "%.2f", new Object[]{Double.valueOf(SelectableProductAdapter.this.totalValue)}));
                            SelectableProductAdapter.this.totalCostView.setText(String.format(SelectableProductAdapter.this.locale, "%.2f", new Object[]{Double.valueOf(SelectableProductAdapter.this.totalCost)}));
                            productViewHolder.quantityView.setText("0");
                        } else {
                            ProductViewHolder viewHolder = productViewHolder;
                            String currentCartText = SelectableProductAdapter.this.cartText;
                            // Decrements in place: with "Oleo(3)" in the cart, temp becomes
                            // "Oleo(3", which splits into the name "Oleo" and the count "3", and
                            // "Oleo(3)" is then replaced by "Oleo(2)".
                            String temp = currentCartText.substring(currentCartText.indexOf(SelectableProductAdapter.this.clickedProduct.getNome() + "("));
                            temp = temp.substring(0, temp.indexOf(")"));
                            String name = temp.substring(0, temp.indexOf("("));
                            String quantityInCart = temp.substring(temp.indexOf("(") + 1);
                            String forReplace = temp.concat(")");
                            int quantityBefore = Integer.parseInt(quantityInCart);
                            int quantity = quantityBefore - 1;
                            SelectableProductAdapter.this.cartText = SelectableProductAdapter.this.cartText.replace(forReplace, name + "(" + quantity + ")");
                            SelectableProductAdapter.this.totalValue = SelectableProductAdapter.this.totalValue - SelectableProductAdapter.this.clickedProduct.getValor();
                            SelectableProductAdapter.this.totalCost = SelectableProductAdapter.this.totalCost - SelectableProductAdapter.this.clickedProduct.getCusto();
                            SelectableProductAdapter.this.itemsText.setText(SelectableProductAdapter.this.cartText);
                            SelectableProductAdapter.this.totalValueView.setText(String.format(SelectableProductAdapter.this.locale, "%.2f", new Object[]{Double.valueOf(SelectableProductAdapter.this.totalValue)}));
                            SelectableProductAdapter.this.totalCostView.setText(String.format(SelectableProductAdapter.this.locale, "%.2f", new Object[]{Double.valueOf(SelectableProductAdapter.this.totalCost)}));
                            prod = "" + quantity;
                            viewHolder.quantityView.setText(prod);
                        }
                        Toast.makeText(SelectableProductAdapter.this.activity, "Produto removido", Toast.LENGTH_SHORT).show();
                        // Returns the unit to stock by adding one to the local quantity and
                        // writing it under the same lowercased, space-free key used when adding.
                        if (!SelectableProductAdapter.this.skipStock) {
                            app.format.ProductRepository repository = SelectableProductAdapter.this.stockRepository;
                            app.model.Product product = SelectableProductAdapter.this.clickedProduct;
                            String productKey = product.getNome().toLowerCase().replaceAll(" ", "");
                            product.setQuantidade(product.getQuantidade() + 1);
                            ((DatabaseReference) repository.reference).child(productKey).child("quantidade").setValue(product.getQuantidade());
                        }
                    } else {
                        // In this case the cart, the totals and the stock are all left unchanged.
                        Toast.makeText(SelectableProductAdapter.this.activity, "Produto não selecionado", Toast.LENGTH_SHORT).show();
                    }
                    SelectableProductAdapter.this.updateRowState(SelectableProductAdapter.this.clickedProduct, holder);
                }
            }
        });
        rowView.setTag(holder);
        return rowView;
    }
}
