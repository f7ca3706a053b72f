/*
 * Renders dental orders into PDF files with iText, one file per doctor, saved in a doctor-facing
 * or technician-facing directory depending on the mode. makeJob sorts the orders and groups them
 * by detail.doctor. It then looks up each doctor's name and gives every order its own page through
 * generatePdf, adding a price total on the last page. Before each page, setDetails fills the
 * per-order fields and getTeeth rebuilds the tooth color and prosthesis count maps that the table
 * and text helpers read, so that order of calls must be kept. onJobExecuted reports the outcome to
 * the listener on the main thread.
 */
package com.quatetia.adtd.adtlab.appCore.utils.print

import android.view.View
import com.itextpdf.text.BaseColor
import com.itextpdf.text.Chunk
import com.itextpdf.text.Document
import com.itextpdf.text.DocumentException
import com.itextpdf.text.Element
import com.itextpdf.text.Font
import com.itextpdf.text.Paragraph
import com.itextpdf.text.Phrase
import com.itextpdf.text.pdf.BaseFont
import com.itextpdf.text.pdf.ColumnText
import com.itextpdf.text.pdf.PdfContentByte
import com.itextpdf.text.pdf.PdfPCell
import com.itextpdf.text.pdf.PdfPTable
import com.itextpdf.text.pdf.PdfWriter
import com.itextpdf.text.pdf.draw.DottedLineSeparator
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.database.datasource.ColorsDataSource
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.Detail
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem
import com.quatetia.adtd.adtlab.appCore.repositories.cad_cam.CadCamRepo
import com.quatetia.adtd.adtlab.appCore.repositories.cast.CastRepo
import com.quatetia.adtd.adtlab.appCore.repositories.doctor.DoctorRepo
import com.quatetia.adtd.adtlab.appCore.repositories.elements_prosthesis.ElementProsthesisRepo
import com.quatetia.adtd.adtlab.appCore.repositories.rise_elements.RiseElementsRepo
import com.quatetia.adtd.adtlab.appCore.repositories.technician.TechnicianRepo
import com.quatetia.adtd.adtlab.appCore.repositories.type_prosthesis.TypeProsthesisRepo
import com.quatetia.adtd.adtlab.appCore.service.managers.FileManager
import com.quatetia.adtd.adtlab.appCore.utils.FormattingUtil
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

/**
 * Takes the orders to print, the mode (FOR_DOCTOR or FOR_TECHNICIAN) and an optional listener.
 * makeJob sorts the orders list in place, so the caller's list order changes.
 */
class PrintOrdersTask(
        activity: ADTD_Activity,
        private val orders: ArrayList<OrderItem>,
        private val mode: Int,
        private var listener: PrintOrdersTask.OnPDFGeneratedListener?
) : PrintTask() {

    /**
     * Maps a tooth number string to a color string, which addTeethTable parses as an int. It is
     * null until the first getTeeth call and is replaced for every order.
     */
    private var typeProsthesisColorList: HashMap<String, String>? = null
    /**
     * patient, color, cast and cadCam hold the values for the order being rendered; setDetails
     * overwrites them before each generatePdf call.
     */
    private var patient: String? = ""
    private var color: String? = ""
    private var cast: String? = ""
    private var cadCam: String? = ""

    /**
     * Maps a label of the form "name - count" to the prosthesis type's color int. getTeeth
     * rebuilds it per order and addTeethText reads it.
     */
    private var typeProsthesisListWithCount: HashMap<String, Int>
    /**
     * Maps a doctor id to that doctor's orders, kept in the sorted order of the input list; filled
     * by groupByDoctors.
     */
    private val mapOrders: HashMap<String, ArrayList<OrderItem>>
    /**
     * Held weakly so the task does not keep the activity alive; onJobExecuted skips the progress
     * bar once the activity has been collected.
     */
    private val activityRef: WeakReference<ADTD_Activity> = WeakReference(activity)

    init {
        this.typeProsthesisListWithCount = HashMap()
        this.mapOrders = HashMap()
        Log.e(TAG, "CreatePDFTask")
    }

    /**
     * Sorting first keeps each doctor's group in comparator order, so the file name uses the first
     * and last ids of that order. In FOR_DOCTOR mode, if every order is an interim stage, no file
     * is made and completion receives false.
     */
    override fun makeJob(completion: (Boolean) -> Unit) {
        orders.sortWith(OrderItem.getIdComparator())

        // canGeneratePDF runs on the whole list here and again on each doctor's group, because a
        // single doctor can have only interim-stage orders and must then be skipped.
        if (canGeneratePDF(orders)) {
            groupByDoctors()
            var failed = false
            // HashMap key order is unspecified, so doctors are processed in no fixed order; each
            // doctor gets a separate file.
            for (doctorID in mapOrders.keys) {

                // The name goes into the inherited doctorName field, which generatePdf reads for
                // the doctor line; it also names the output directory.
                getDoctorName(doctorID) { doctorName ->

                    this@PrintOrdersTask.doctorName = doctorName

                    if (canGeneratePDF(mapOrders[doctorID])) {

                        var operation = false

                        // Runs only after the group passed canGeneratePDF, so the id list it
                        // builds has at least one entry.
                        val namePdf = generateFileNameFromDetails(mapOrders[doctorID]!!)

                        // trim with it <= ' ' strips spaces and control characters from both ends
                        // of the name before it is used as a directory name.
                        val dir: String = when (mode) {
                            FOR_DOCTOR -> FileManager.clientsPdfDirectory(this@PrintOrdersTask.doctorName.trim { it <= ' ' })
                            else -> FileManager.techniciansPdfDirectory(this@PrintOrdersTask.doctorName.trim { it <= ' ' })
                        }

                        val fileName = dir + File.separator + namePdf
                        Log.v(TAG, "Generate pdf filePath = $fileName")

                        val document = Document()
                        try {
                            // The writer is kept for addSumPrices, which draws straight onto the
                            // page content rather than through the document flow.
                            val writer = setPDFWriter(document, fileName)

                            document.open()

                            var sumPrices = 0.0
                            for (orderItem in mapOrders[doctorID]!!) {

                                // Interim-stage orders are printed only in technician mode; here
                                // they are also left out of the total, and
                                // generateFileNameFromDetails leaves them out of the name.
                                if (mode != FOR_TECHNICIAN && orderItem.isInterimStage) continue

                                val detail = orderItem.detail

                                // operation becomes true after the first rendered order, so each
                                // later order starts on a new page and skipped leading orders
                                // leave no blank page.
                                if (operation) {
                                    document.newPage()
                                }

                                // Must run before generatePdf, which reads the fields and maps
                                // that setDetails fills.
                                setDetails(detail)

                                generatePdf(document, detail)

                                // Technician mode adds endPriceForTechnician and other modes add
                                // endPrice, matching the per-order price line that generatePdf
                                // prints.
                                sumPrices +=
                                        if (mode == FOR_TECHNICIAN)
                                            orderItem.detail.endPriceForTechnician
                                        else
                                            orderItem.detail.endPrice
                                operation = true
                            }

                            val bf = BaseFont.createFont("assets/fonts/Alegreya-Bold.ttf", BaseFont.IDENTITY_H, true)

                            // Drawn after the loop, so the total appears only on the last page.
                            addSumPrices(writer, sumPrices, bf)

                            // Closing writes the file. If an exception is thrown first, failed is
                            // set and the finally block closes the document instead.
                            document.close()

                        } catch (e: IOException) {
                            e.printStackTrace()
                            failed = true
                        } catch (e: DocumentException) {
                            e.printStackTrace()
                            failed = true
                        } finally {
                            // The document is still open here only when an exception interrupted
                            // the try block, because the normal path has already closed it.
                            if (document.isOpen) {
                                document.close()
                            }
                        }

                    }
                }
            }
            // Reports true unless an IOException or DocumentException was caught for some doctor's
            // file; a single failure marks the whole job as failed.
            completion(!failed)
        } else {
            completion(false)
        }
    }

    /**
     * Writes "<sum_prices label> <formatted total>" at absolute coordinates x=60, y=60 on the
     * current page with no rotation. The text sits outside the normal flow, so it cannot push
     * content onto a new page.
     */
    private fun addSumPrices(writer: PdfWriter, sumPrices: Double, bf: BaseFont) {
        val chunk: Phrase

        val font = Font(bf, 18f)
        val priceString = FormattingUtil.formatPriceWithCurrency(sumPrices, AppDTLab.appContext())
        val resourceText = AppDTLab.context.getString(R.string.sum_prices)

        chunk = Phrase("$resourceText $priceString", font)

        ColumnText.showTextAligned(writer.directContent, 6, chunk, 60f, 60f, 0f)
    }

    /**
     * In FOR_DOCTOR mode this returns true only if at least one order is not an interim stage; an
     * empty list gives false and a null list throws on the !!. Every other mode returns true
     * without looking at the list.
     */
    private fun canGeneratePDF(orderItems: ArrayList<OrderItem>?): Boolean {
        if (mode == FOR_DOCTOR) {
            for (order in orderItems!!) {
                if (!order.isInterimStage) {
                    return true
                }
            }
            return false
        } else {
            return true
        }
    }

    /**
     * Runs the UI work on the main thread. It hides the activity's progress bar if it is still
     * shown, then calls onPDFGenerated with the mode on success or onCanNotGenerate with a
     * localized message on failure. Nothing is reported when there is no listener.
     */
    override fun onJobExecuted(result: Boolean) {
        AppDTLab.appExecutors.mainThread().execute {
            if (activityRef.get()?.progressBar != null &&
                    activityRef.get()?.progressBar?.isShown == true) {
                activityRef.get()?.progressBar?.visibility = View.INVISIBLE
            }
            Log.e(TAG, "LISTENER == null is " + (listener == null) + "EEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEEee")
            listener?.let {
                if (result) it.onPDFGenerated(mode) else it.onCanNotGenerate(AppDTLab.getResString(R.string.can_not_generate_pdf))
            }
        }
    }

    /**
     * Appends each order to the list for its detail.doctor key and creates the list the first time
     * a key is seen, so items keep the sorted input order within each group.
     */
    private fun groupByDoctors() {
        for (item in this.orders) {
            if (mapOrders.containsKey(item.detail.doctor)) {
                mapOrders[item.detail.doctor]!!.add(item)
            } else {
                val list = ArrayList<OrderItem>()
                list.add(item)
                mapOrders[item.detail.doctor] = list
            }
        }
    }

    /**
     * Each getter queries a repository or data source with ids taken from the detail. getTeeth
     * replaces both tooth maps, so the table and prosthesis text reflect only this order.
     */
    private fun setDetails(detail: Detail) {
        this.technicianName = getTechnician(detail)
        this.patient = getPatient(detail)
        this.color = getColor(detail)
        this.cast = getCast(detail)
        this.cadCam = getCadCam(detail)

        getTeeth(detail)
    }

    /**
     * Lays out one order in this sequence: logo, title with the order id, doctor, technician (not
     * in FOR_DOCTOR mode), patient, color, tooth chart, prosthesis counts, element lines, cast,
     * CAD/CAM, a dashed line, dates, notes, a second dashed line and the price. Cast appears only
     * outside FOR_DOCTOR mode and only when non-empty; CAD/CAM and notes appear only when
     * non-empty.
     */
    private fun generatePdf(document: Document, detail: Detail) {
        val bf = BaseFont.createFont("assets/fonts/Alegreya-Bold.ttf", BaseFont.IDENTITY_H, true)
        var font = Font(bf, 18f)

        // The logo is placed absolutely with its lower-left corner 130 points in from the right
        // and top edges, so it takes no space in the text flow.
        val logo = getLogo(100, 100)
        logo.alignment = Element.ALIGN_RIGHT
        logo.setAbsolutePosition(document.pageSize.width - 130f, document.pageSize.height - 130)

        document.add(logo)


        var resourceText: String
        var chunk: Chunk
        var paragraph = Paragraph()

        chunk = Chunk(AppDTLab.context.getString(R.string.doctor_detail_details_activity_toolbar_title) + " №" + detail._id, font)
        paragraph.add(chunk)
        paragraph.setSpacingAfter(15f)
        document.add(paragraph)

        resourceText = AppDTLab.context.getString(R.string.details_add_doctor)
        addParagraph(document, resourceText, doctorName)

        if (mode != FOR_DOCTOR) {
            resourceText = AppDTLab.context.getString(R.string.technician)
            addParagraph(document, resourceText, technicianName)
        }

        resourceText = AppDTLab.context.getString(R.string.details_add_patient)
        addParagraph(document, resourceText, patient)

        resourceText = AppDTLab.context.getString(R.string.details_add_color)
        addParagraph(document, resourceText, color)

        addTeethTable(document)
        addTeethText(document)
        addElementProsthesisText(detail, document)
        addRiseElementsText(detail, document)

        if (mode != FOR_DOCTOR && cast != null && cast!!.isNotEmpty()) {
            resourceText = AppDTLab.context.getString(R.string.details_cast)
            // Drops the resource string's last character because addParagraph appends its own ": "
            // separator; the CAD/CAM and date labels are trimmed the same way.
            resourceText = resourceText.substring(0, resourceText.length - 1)
            addParagraph(document, resourceText, cast)
        }

        if (cadCam != null && cadCam!!.isNotEmpty()) {
            resourceText = AppDTLab.context.getString(R.string.details_CadCam)
            resourceText = resourceText.substring(0, resourceText.length - 1)
            addParagraph(document, resourceText, cadCam)
        }

        addDashedLine(document)

        addDates(detail, document)

        if (detail.detailInformation != null && detail.detailInformation!!.isNotEmpty()) {
            resourceText = AppDTLab.context.getString(R.string.cast_information)
            addParagraph(document, resourceText, detail.detailInformation)
        }

        addDashedLine(document)

        // The price label and value follow the same mode rule as the total in makeJob.
        if (mode == FOR_TECHNICIAN) {
            val priceString = AppDTLab.context.let { FormattingUtil.formatPriceWithCurrency(detail.endPriceForTechnician, it) }
            resourceText = AppDTLab.context.getString(R.string.price_forTechnician_hint)
            addParagraph(document, resourceText, priceString)
        } else {
            val priceString = AppDTLab.context.let { FormattingUtil.formatPriceWithCurrency(detail.endPrice, it) }
            resourceText = AppDTLab.context.getString(R.string.cost_of_the_work_performed)
            addParagraph(document, resourceText, priceString)
        }
    }

    /**
     * Renders "title: text" as one paragraph, with the title in the inherited bold font and the
     * text in the default font, 5 points below the previous block. Null or empty text prints as
     * "---".
     */
    private fun addParagraph(document: Document, title: String, text: String?) {
        var chunk: Chunk? = null
        val paragraph: Paragraph

        chunk = Chunk(title + ": ", boldFont)

        var resultText = text

        if (resultText == null || resultText.isEmpty()) {
            resultText = "---"
        }
        val chunk2 = Chunk(resultText, defaultFont)

        paragraph = Paragraph()
        paragraph.add(chunk)
        paragraph.add(chunk2)
        paragraph.setSpacingBefore(5f)
        document.add(paragraph)

    }

    /**
     * Builds a 16-column table with 32 cells, so the cells wrap into the two rows of the dental
     * chart. tooth changes after each cell: it counts down through index 6, jumps to 21 after
     * index 7, counts up through 14, jumps to 48 after 15, counts down through 22, jumps to 31
     * after 23, and counts up to the end.
     */
    private fun addTeethTable(dc: Document) {

        var tooth: Int
        val table = PdfPTable(16)
        tooth = 18
        // Upper row: 18..11, 21..28; lower row: 48..41, 31..38
        for (columnIndex in 0 until 32) {
            val value = tooth.toString()
            val cell = PdfPCell(Phrase(value))
            cell.horizontalAlignment = Element.ALIGN_CENTER
            // Teeth listed in typeProsthesisColorList get a background color. The stored string is
            // parsed as a decimal int and used as a packed ARGB color. getTeeth must have run
            // first, or the !! throws.
            if (typeProsthesisColorList!!.containsKey(tooth.toString())) {
                cell.backgroundColor = BaseColor(Integer.parseInt(typeProsthesisColorList!![tooth.toString()]!!))
            }
            table.addCell(cell)

            if (columnIndex < 7) {
                tooth--
            } else if (columnIndex < 15) {
                if (columnIndex == 7) {
                    tooth = 21
                } else {
                    tooth++
                }
            } else if (columnIndex < 23) {
                if (columnIndex == 15) {
                    tooth = 48
                } else {
                    tooth--
                }
            } else {
                if (columnIndex == 23) {
                    tooth = 31
                } else {
                    tooth++
                }
            }
        }
        table.spacingBefore = 17f
        table.spacingAfter = 10f
        dc.add(table)
    }

    /**
     * Splits each key at its last '-'. For a key such as "A - 3", the part "A " is bold in the
     * type's color and the rest, "- 3", is regular weight. The keys come from a HashMap, so the
     * line order is unspecified.
     */
    private fun addTeethText(dc: Document) {
        var chunk: Chunk
        var font: Font
        var pr: Paragraph
        for (key in typeProsthesisListWithCount.keys) {

            Log.d(TAG, "key =$key value =" + typeProsthesisListWithCount[key].toString())

            val name = key.substring(0, key.lastIndexOf("-"))
            val value = key.substring(key.lastIndexOf("-"), key.length)
            val bf = BaseFont.createFont("assets/fonts/Alegreya-Regular.ttf", BaseFont.IDENTITY_H, true)
            // Bold applies only to the name chunk; the value chunk below uses a plain font of the
            // same size.
            font = Font(bf, 14f, Font.BOLD, BaseColor(typeProsthesisListWithCount[key]!!))
            chunk = Chunk(name, font)

            font = Font(bf, 14f)
            val chunk2 = Chunk(value, font)
            pr = Paragraph()
            pr.add(chunk)
            pr.add(chunk2)
            pr.setSpacingBefore(5f)
            dc.add(pr)
        }
    }

    /**
     * Adds one paragraph per line from getElementProsthesisText; nothing is added when the detail
     * has no elements.
     */
    private fun addElementProsthesisText(detail: Detail, dc: Document) {
        val elements = getElementProsthesisText(detail)
        for (element in elements) {
            val paragraph = Paragraph(element, defaultFont)
            dc.add(paragraph)
        }
    }

    /**
     * Adds one paragraph per line from getRiseElementsText; nothing is added when the detail has
     * no rise elements.
     */
    private fun addRiseElementsText(detail: Detail, dc: Document) {
        val elements = getRiseElementsText(detail)
        for (element in elements) {
            val paragraph = Paragraph(element, defaultFont)
            dc.add(paragraph)
        }
    }

    /**
     * Prints each of the two dates when its flag equals 1 and the localized "not installed" text
     * otherwise. The stored values are read as epoch milliseconds and formatted with pattern "dd
     * MMM yyyy HH:mm" in the device's default locale and time zone.
     */
    private fun addDates(detail: Detail, document: Document) {

        var resourceText: String
        var date: String?

        resourceText = AppDTLab.context.getString(R.string.details_firstDateText)
        val dateFormat = SimpleDateFormat("dd MMM yyyy HH:mm")

        if (detail.isFirstDate == 1) {
            date = dateFormat.format(Date(detail.firstDate.toLong()))
        } else {
            date = AppDTLab.getResString(R.string.details_date_not_installed)
        }

        resourceText = resourceText.substring(0, resourceText.length - 1)
        addParagraph(document, resourceText, date)

        resourceText = AppDTLab.context.getString(R.string.details_secondDateText)
        if (detail.isSecondDate == 1) {
            date = dateFormat.format(Date(detail.secondDate.toLong()))
        } else {
            date = AppDTLab.getResString(R.string.details_date_not_installed)
        }

        resourceText = resourceText.substring(0, resourceText.length - 1)
        addParagraph(document, resourceText, date)
    }

    /**
     * Draws 10-point dashes with 7-point gaps at 1 point thick, added to the document as a
     * separator chunk.
     */
    private fun addDashedLine(document: Document) {
        val separator = CustomDashedLineSeparator()
        separator.dash = 10f
        separator.gap = 7f
        separator.lineWidth = 1f
        document.add(Chunk(separator))
    }

    /**
     * Builds the full name from soname, then name and patronymic, each added only when non-empty
     * and joined with single spaces, and passes it to the callback.
     */
    private fun getDoctorName(doctorId: String, onReceivedDoctorName: (doctorName: String) -> Unit) {

        DoctorRepo.getInstance().getDoctorById(doctorId) { doctor ->
            var fullName = doctor.soname
            if (doctor.name.isNotEmpty()) {
                fullName = "$fullName ${doctor.name}"
            }
            if (doctor.patronymic.isNotEmpty()) {
                fullName = "" + fullName + ' ' + doctor.patronymic
            }
            onReceivedDoctorName(fullName)
        }
    }

    /**
     * Assembles the name the same way as getDoctorName. Returns an empty string when the
     * repository returns a record with no _id; detail.technician must be non-null.
     */
    private fun getTechnician(detail: Detail): String {

        var technicianName: String = ""

        var technician = TechnicianRepo.getInstance()
                .getTechnicianById(detail.technician!!)

        if (technician._id != null) {
            technicianName = technician.soname
            if (technician.name.isNotEmpty()) {
                technicianName = "$technicianName ${technician.name}"
            }
            if (technician.patronymic.isNotEmpty()) {
                technicianName = "" + technicianName + ' ' + technician.patronymic
            }
        }
        return technicianName
    }

    /**
     * Joins surname, gender and age with spaces and trims the result. An age of 0 is left out, so
     * only the first two parts remain.
     */
    private fun getPatient(detail: Detail): String {
        return (detail.patientSoname + " " + detail.patientGander + " " + (if (detail.patientAge == 0) "" else detail.patientAge.toString() + "")).trim()
    }

    /**
     * null, an empty string, "0" and "-1" all mean no caster and give an empty string, which
     * generatePdf treats as absent. Otherwise the caster's three name parts are joined with
     * spaces.
     */
    private fun getCast(detail: Detail): String {
        Log.e(TAG, "detail.cast =" + detail.cast)
        if (detail.cast == null ||
                detail.cast!!.isEmpty() ||
                detail.cast == "0" ||
                detail.cast == "-1") {
            return ""
        } else {
            val caster = CastRepo.getInstance().getCasterById(detail.cast!!)
            return caster.soname + " " + caster.name + " " + caster.patronymic
        }
    }

    /**
     * Uses the same empty markers as getCast; otherwise only the CAD/CAM record's name is
     * returned.
     */
    private fun getCadCam(detail: Detail): String {
        Log.e(TAG, "detail.cadCam =" + detail.cadCam)
        return if (detail.cadCam == null ||
                detail.cadCam!!.isEmpty() ||
                detail.cadCam == "0" ||
                detail.cadCam == "-1") {
            ""
        } else {
            val cadCam = CadCamRepo.getInstance().getCadCamById(detail.cadCam!!)
            cadCam.name
        }
    }

    /**
     * Falls back to "-" when the color record has no name; addParagraph prints that as it is, not
     * as "---".
     */
    private fun getColor(detail: Detail): String {
        val color = ColorsDataSource.getInstance().getColorById(detail.colorTeeth)
        return if (color.color_name != null) {
            color.color_name!!
        } else {
            "-"
        }
    }

    /**
     * Parses detail.teeth, a JSON object whose "teeth" array holds entries with typeProsthesis,
     * tooth and tooth_color. A tooth counts only if its prosthesis type exists and, outside
     * technician mode, the type's kind is "general". A JSONException stops parsing but keeps
     * everything gathered so far.
     */
    private fun getTeeth(detail: Detail) {

        // teethCount holds the number shown in the PDF for each type id. upperCount and downCount
        // mark with 1 the types that have a tooth in the upper or lower jaw.
        val teethCount = HashMap<String, Int>()

        val upperCount = HashMap<String, Int>()

        val downCount = HashMap<String, Int>()

        // Map each type id to its name and color, recorded the first time the type is seen.
        val idTypeProsthesis = HashMap<String?, String>()

        val typeProsthesisColor = HashMap<String?, Int?>()

        typeProsthesisListWithCount = HashMap()

        typeProsthesisColorList = HashMap()

        try {
            val teeth = JSONObject(detail.teeth).getJSONArray("teeth")
            val size = teeth.length()
            for (i in 0 until size) {
                val tooth = teeth.getJSONObject(i)
                val typeProsthesis = tooth.getString("typeProsthesis")
                val typeProsthesisModel = TypeProsthesisRepo.getInstance().getTypeProsthesis(typeProsthesis)

                if (typeProsthesisModel._id != null) {
                    if (mode == FOR_TECHNICIAN || typeProsthesisModel.kind == "general") {

                        val toothNumberText = tooth.getString("tooth")

                        val toothColor = tooth.getString("tooth_color")

                        typeProsthesisColorList!![toothNumberText] = toothColor

                        var newCountTeethPT = teethCount[typeProsthesis]
                        if (newCountTeethPT == null) {
                            newCountTeethPT = 0
                        }

                        val toothNumber = toothNumberText.toInt()

                        // 11 to 28 counts as the upper jaw and 31 to 48 as the lower jaw; a number
                        // outside both ranges only adds to the raw count.
                        if (11 <= toothNumber && toothNumber < 29) {
                            upperCount[typeProsthesis] = 1
                        }

                        if (31 <= toothNumber && toothNumber < 49) {
                            downCount[typeProsthesis] = 1
                        }

                        // For removable types, the value incremented here is replaced right
                        // afterwards by the jaw count, so the increment matters only for
                        // non-removable types.
                        teethCount[typeProsthesis] = ++newCountTeethPT

                        // After each tooth, recomputes every type seen so far. Non-removable types
                        // keep their tooth count, and removable types become 0, 1 or 2 depending
                        // on the jaws used. For example, a removable type on teeth 14, 15 and 36
                        // ends at 2, while a non-removable type on three teeth ends at 3.
                        for (key in teethCount.keys) {
                            val tempCalculationTeeth = TempCalculationTeeth()
                            tempCalculationTeeth.idTypeProsthesis = key
                            tempCalculationTeeth.count = teethCount[key]!!
                            if (upperCount.containsKey(key)) {
                                tempCalculationTeeth.upperRemovable = upperCount[key]!!
                            }
                            if (downCount.containsKey(key)) {
                                tempCalculationTeeth.downRemovable = downCount[key]!!
                            }
                            teethCount[key] = tempCalculationTeeth.start()
                        }

                        val existingTypeProsthesisId = idTypeProsthesis.containsKey(typeProsthesis)

                        if (!existingTypeProsthesisId) {
                            if (mode == FOR_TECHNICIAN || typeProsthesisModel.kind == "general") {
                                idTypeProsthesis[typeProsthesis] = typeProsthesisModel.name
                                typeProsthesisColor[typeProsthesis] = typeProsthesisModel.colorTypeProsthesis
                            } else {
                                teethCount.remove(typeProsthesis)
                            }
                        }
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        Log.d(TAG, "teeth will be loaded")

        // Only types with a color get a label. The label is "name - count", with the count
        // formatted by the countFormat resource, and it is mapped to the color that addTeethText
        // uses.
        for (key in teethCount.keys) {
            val color = typeProsthesisColor[key]
            if (color != null) {
                val name = idTypeProsthesis[key]
                val count = String.format(AppDTLab.getResString(R.string.countFormat), teethCount[key])
                typeProsthesisListWithCount["$name - $count"] = color
            }
        }
    }

    /**
     * A value of two characters or fewer, such as "{}", means no elements. Otherwise each entry of
     * the "elementsProsthesis" array becomes "+name - count", with the count string parsed as an
     * int and formatted by countFormat. A JSONException keeps the lines built so far.
     */
    private fun getElementProsthesisText(detail: Detail): ArrayList<String> {
        val elementProsthesis = ArrayList<String>()
        if (detail.elementsProsthesis == null ||
                detail.elementsProsthesis!!.length <= 2) {
            return elementProsthesis

        }
        try {
            val elementsProsthesisJSONObject = JSONObject(detail.elementsProsthesis)
            val elementsArray = elementsProsthesisJSONObject.getJSONArray("elementsProsthesis")
            val size = elementsArray.length()
            for (i in 0 until size) {
                val elementJSONObject = elementsArray.getJSONObject(i)
                val elementId = elementJSONObject.getString("elementProsthesis")
                val countString = elementJSONObject.getString("count")
                val count = Integer.parseInt(countString)
                val name = ElementProsthesisRepo.getInstance().getElementProsthesis(elementId).name
                val countFormated = String.format(AppDTLab.getResString(R.string.countFormat), count)
                val element = "+$name - $countFormated"
                elementProsthesis.add(element)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return elementProsthesis
    }

    /**
     * Follows the same rules as getElementProsthesisText for the "riseElements" array, but each
     * line is just "+name" with no count.
     */
    private fun getRiseElementsText(detail: Detail): ArrayList<String> {
        val riseElementsList = ArrayList<String>()
        if (detail.riseElements == null || detail.riseElements!!.length <= 2) return riseElementsList

        try {
            val riseElementsJSONObject = JSONObject(detail.riseElements)
            val riseElementsArray = riseElementsJSONObject.getJSONArray("riseElements")
            val size = riseElementsArray.length()
            for (i in 0 until size) {
                val riseElementJSONObject = riseElementsArray.getJSONObject(i)
                val riseElementTempId = riseElementJSONObject.getString("riseElement")
                val riseElement = RiseElementsRepo.getInstance().getRiseElement(riseElementTempId)
                riseElementsList.add("+" + riseElement.name)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return riseElementsList
    }

    /**
     * Several ids give "Orders_<first>_<last>.pdf" and one id gives "Order_<id>.pdf"; for ids 12,
     * 15 and 20 the name is Orders_12_20.pdf. The list must not be empty.
     */
    private fun generateFileNameFromIds(listId: ArrayList<String>): String {
        return if (listId.size > 1) {
            "Orders_" + listId[0] + "_" + listId[listId.size - 1] + ".pdf"
        } else {
            "Order_" + listId[0] + ".pdf"
        }
    }

    /**
     * Applies the same interim-stage filter as the page loop in makeJob, so the name covers
     * exactly the printed orders.
     */
    private fun generateFileNameFromDetails(orders: ArrayList<OrderItem>): String {
        Log.d(TAG, "details.size() =" + orders.size)
        val idList = ArrayList<String>()
        for (orderItem in orders) {
            Log.d(TAG, "detail =" + orderItem.detail)

            if (mode == FOR_TECHNICIAN || !orderItem.isInterimStage) {
                idList.add(orderItem.detail._id!!)
            }
        }
        return generateFileNameFromIds(idList)
    }

    /**
     * Converts a raw tooth count for one prosthesis type into the number shown: the count itself
     * when the type is not removable, otherwise one for each jaw flagged in upperRemovable and
     * downRemovable. idTypeProsthesis must be set before start, and the repository must return a
     * type for it.
     */
    private inner class TempCalculationTeeth {
        internal var idTypeProsthesis: String? = null
        internal var count: Int = 0
        internal var upperRemovable: Int = 0
        internal var downRemovable: Int = 0
        private var tempTypeProsthesis: TypeProsthesis? = null

        fun start(): Int {
            tempTypeProsthesis = TypeProsthesisRepo.getInstance().getTypeProsthesis(idTypeProsthesis!!)
            return if (tempTypeProsthesis!!.removable == 0) {
                count
            } else {
                var newCount = 0
                if (upperRemovable == 1) ++newCount
                if (downRemovable == 1) ++newCount
                newCount
            }
        }
    }

    /**
     * Draws the separator as a dashed line instead of a dotted one. saveState and restoreState
     * stop the width and dash pattern from affecting later drawing on the page, and phase shifts
     * where the dash pattern starts.
     */
    inner class CustomDashedLineSeparator : DottedLineSeparator() {
        var dash = 5f
        private var phase = 2.5f
        override fun draw(canvas: PdfContentByte, llx: Float, lly: Float, urx: Float, ury: Float, y: Float) {
            canvas.saveState()
            canvas.setLineWidth(lineWidth)

            canvas.setLineDash(dash, gap, phase)

            drawLine(canvas, llx, urx, y)

            canvas.restoreState()
        }
    }

    /**
     * onPDFGenerated receives the mode the task ran with; onCanNotGenerate receives a localized
     * message.
     */
    interface OnPDFGeneratedListener {
        fun onPDFGenerated(mode: Int)
        fun onCanNotGenerate(message: String)
    }

    companion object {
        /**
         * Passed as mode. Any value other than FOR_DOCTOR picks the technician directory and
         * passes canGeneratePDF without checks.
         */
        const val FOR_DOCTOR = 101
        const val FOR_TECHNICIAN = 102
        private const val TAG = "PrintOrdersTask"
    }

}
